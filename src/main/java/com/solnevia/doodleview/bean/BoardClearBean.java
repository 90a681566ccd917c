/*
 * Carries a clear command on top of the shared vector fields: which page to clear and what content
 * to remove. Its toString nests the parent's string under "vec" in JSON-like text.
 */
package com.solnevia.doodleview.bean;

public class BoardClearBean extends BoardVectorBean {
    private int clearPage;//0表示全部.其他表示对应的页
    private long resource;//0表示文字+画面,或者表示存储图片的类型

    public int getClearPage() {
        return clearPage;
    }

    public void setClearPage(int clearPage) {
        this.clearPage = clearPage;
    }

    public long getResource() {
        return resource;
    }

    public void setResource(long resource) {
        this.resource = resource;
    }

    @Override
    public String toString() {
        return "{\"vec\":" + super.toString() + ",\"clearPage\":" + clearPage + ",\"resource\":" + resource + "}";
    }
}
