/*
 * Carries the parameters of a link-service callback as an Android Parcelable so they can cross
 * process boundaries. Callers fill an instance through the two setters, writeToParcel flattens the
 * values in a fixed order, and CREATOR rebuilds an instance through the private Parcel
 * constructor, which reads them back in that same order.
 */
package com.fenmevik.tv.common;

import android.os.Parcel;
import android.os.Parcelable;

public class LinkServiceCallBackParaClass implements Parcelable{
    public int         reason;
    public int         org_nwk_id;
    public int         ts_id;
    public int         service_id;
    public int         linkage_type;
    public int         message_no;
    public int         message_length;
    public String      message;

    /**
     * The parameter order puts ts_id before org_nwk_id, the reverse of the field declarations, so
     * callers must pass them in this order.
     */
    public void setLinkServiceInfo(int reason, int ts_id,
            int org_nwk_id, int service_id, int linkage_type){
        this.reason        = reason;
        this.ts_id         = ts_id;
        this.org_nwk_id    = org_nwk_id;
        this.service_id    = service_id;
        this.linkage_type  = linkage_type;
    }

    public void setLinkServiceData(int message_no, int message_length, String message){
        this.message_no     = message_no;
        this.message_length = message_length;
        this.message        = message;
    }


    @Override public int describeContents() {
        return 0;
    }

    /**
     * Parcel data is read back by position, so the write order here and the read order in
     * readFromParcel must stay identical. A new value has to be added at the same position in both
     * methods.
     */
    @Override public void writeToParcel( Parcel out, int i ) {
        out.writeInt(this.ts_id);
        out.writeInt(this.org_nwk_id);
        out.writeInt(this.service_id);
        out.writeInt(this.linkage_type);
        out.writeInt(this.message_no);
        out.writeInt(this.message_length);
        out.writeString(this.message);
    }

    private void readFromParcel(Parcel in) {
        ts_id          = in.readInt();
        org_nwk_id     = in.readInt();
        service_id     = in.readInt();
        linkage_type   = in.readInt();
        message_no     = in.readInt();
        message_length = in.readInt();
        message        = in.readString();
    }

    public static final Parcelable.Creator< LinkServiceCallBackParaClass > CREATOR = new Parcelable.Creator< LinkServiceCallBackParaClass >()
    {
        @Override
        public LinkServiceCallBackParaClass createFromParcel( Parcel parcel ) {
            return new LinkServiceCallBackParaClass( parcel );
        }

        @Override
        public LinkServiceCallBackParaClass[] newArray( int i ) {
            return new LinkServiceCallBackParaClass[i];
        }
    };

    /**
     * Only CREATOR calls this, so every unparcelled instance is filled straight from the stream.
     */
    private LinkServiceCallBackParaClass( Parcel parcel ){
        readFromParcel( parcel );
    }

    public LinkServiceCallBackParaClass() {
    }

    public void initDefaultValues(){

    }
}
