/*
 * Declares four update entry points, each started with an access token.
 */
package tv.quaritix.android.appupdate.api;

public interface AppUpdateApi {

    void update(String token);
    void updateByButton(String token);
    void updateForService(String token);//专用于service的升级
    void updateWithDownload(String token);
}
