/*
 * Holds conditional-access data for Android IPC as a Parcelable: a smart card status, the
 * displayed card ID and identifier, up to seven group ID strings, up to seven broadcast mail
 * records and four command integers. Callers fill it through setters, or through direct writes to
 * mMailNum and mCasMailInfo. writeToParcel then flattens it, and CREATOR rebuilds a copy through
 * the private Parcel constructor, which reads the fields back in the same order. Group and mail
 * counts are capped at seven on both write and read, so the loops stay inside the fixed arrays.
 * The deprecated accessors after getSmartCardNum keep the old method shapes but return constants
 * or do nothing.
 */
package com.fenmevik.tv.cas;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class CasInfo implements Parcelable {
	private static final String TAG = CasInfo.class.getSimpleName();
	private static final boolean DEBUG = true;
	private static final boolean DUMMY_MODE = false;

	/**
	 * Capacity of mGroupId, whose initializer also has seven entries; the group ID setter, the
	 * parcel code and initDefaultValues all use this value as their bound.
	 */
	private final int SMARTCARD_GROUP_ID_MAX_NUM = 7;
	/**
	 * Capacity of mCasMailInfo; both constructors allocate exactly this many mail slots.
	 */
	private final int BROADCAST_MAIL_MAX_NUM = 7;
	/**
	 * Number of meaningful leading entries in mGroupId; only that many strings are parceled.
	 */
	private int mNumofGroupId;

	private final int mSmartCardNum = 1;

	private int mSmartCardStatus;

	private String mDisplayCardIdentifier;

	private String mDisplayCardID;

	/**
	 * Public, so it can be assigned without the clamping in setMailNum; getMailNum and
	 * writeToParcel clamp it to seven again.
	 */
	public int mMailNum;
	/**
	 * Starts as seven empty strings, so slots that were never set hold "" rather than null.
	 */
	private String[] mGroupId = { "", "", "", "", "", "", "" };

	/**
	 * Non-static inner class, so each record belongs to its enclosing CasInfo; a new one has zero
	 * ints and null strings until initDefaultValues or a setter fills it.
	 */
	public class CasMailInfo {
		public int mMailId;

		public int mMailGroupId;
		// Broadcast Mail Title and content
		public String mMailTitle;

		public String mMailData;

		public String mSmartCardId;

		public int mStatus;

		public int mMailArrival_year;

		public int mMailArrival_month;

		public int mMailArrival_day;

		public int mMailArrival_hour;

		public int mMailArrival_min;

		public int mMailArrival_second;
	}

	/**
	 * Fixed slot table indexed 0 to 6; the slots are created once in each constructor and reused,
	 * so setters overwrite them in place.
	 */
	public CasMailInfo[] mCasMailInfo;

	/**
	 * Stores four raw integers that are parceled after the mail records; this class does not
	 * interpret them.
	 */
	public void setCommandParams(int command_type, int command_para1,
			int command_para2, int command_para3) {
		this.command_type = command_type;
		this.command_param1 = command_para1;
		this.command_param2 = command_para2;
		this.command_param3 = command_para3;
	}

	public int getCommandType() {
		return command_type;
	}

	public int getCommandPara1() {
		return command_param1;
	}

	public int getCommandPara2() {
		return command_param2;
	}

	public int getCommandPara3() {
		return command_param3;
	}

	private int command_type;
	private int command_param1;
	private int command_param2;
	private int command_param3;

	/**
	 * Used only by CREATOR. The mail slots must exist before readFromParcel writes into them.
	 * initDefaultValues is not called, so slots past the parceled mail count keep null strings and
	 * zero ints, and group IDs past the parceled count stay "".
	 */
	private CasInfo(Parcel in) {
		mCasMailInfo = new CasMailInfo[BROADCAST_MAIL_MAX_NUM];
		for (int i = 0; i < BROADCAST_MAIL_MAX_NUM; i++) {
			mCasMailInfo[i] = new CasMailInfo();
		}
		readFromParcel(in);
	}

	public CasInfo() {
		mCasMailInfo = new CasMailInfo[BROADCAST_MAIL_MAX_NUM];
		for (int i = 0; i < BROADCAST_MAIL_MAX_NUM; i++) {
			mCasMailInfo[i] = new CasMailInfo();
			// Logs each new slot at error level, which gives seven log lines per construction.
			Log.e(TAG, "mCasMailInfo(i)" + i + " " + mCasMailInfo[i]);
		}
		// Gives strings "" instead of null and zeroes both counts, unlike the Parcel path.
		initDefaultValues();
	}

	/**
	 * public void setMailNum(int mail_num)
	 * 
	 * set the number of mails
	 * 
	 */
	public void setMailNum(int mail_num) {
		// Caps the count: setMailNum(9) stores 7, while setMailNum(3) stores 3. Values below zero
		// are stored unchanged.
		if (mail_num > BROADCAST_MAIL_MAX_NUM) {
			mMailNum = BROADCAST_MAIL_MAX_NUM;
		} else {
			mMailNum = mail_num;
		}
	}

	public int getMailNum() {
		// Clamps and writes the result back, which covers direct writes to the public field.
		if (mMailNum > BROADCAST_MAIL_MAX_NUM) {
			mMailNum = BROADCAST_MAIL_MAX_NUM;
		}
		return mMailNum;
	}

	public void setMailInfo(int mail_index, int mail_id, int mail_group_id,
			int mail_status, int mail_arrival_year, int mail_arrival_month,
			int mail_arrival_day, int mail_arrival_hour, int mail_arrival_min,
			int mail_arrival_second) {
		// An index of seven or more is ignored. The mail count is not changed here, so setMailNum
		// must also cover the index for the entry to be parceled.
		if (mail_index < BROADCAST_MAIL_MAX_NUM) {
			mCasMailInfo[mail_index].mMailId = mail_id;
			mCasMailInfo[mail_index].mMailGroupId = mail_group_id;
			mCasMailInfo[mail_index].mStatus = mail_status;
			mCasMailInfo[mail_index].mMailArrival_year = mail_arrival_year;
			mCasMailInfo[mail_index].mMailArrival_month = mail_arrival_month;
			mCasMailInfo[mail_index].mMailArrival_day = mail_arrival_day;
			mCasMailInfo[mail_index].mMailArrival_hour = mail_arrival_hour;
			mCasMailInfo[mail_index].mMailArrival_min = mail_arrival_min;
			mCasMailInfo[mail_index].mMailArrival_second = mail_arrival_second;
		}
	}

	public void setMailData(int mail_index, String mail_data) {
		if (mail_index < BROADCAST_MAIL_MAX_NUM) {
			mCasMailInfo[mail_index].mMailData = mail_data;
		}
	}

	public void setMailTitle(int mail_index, String mail_title) {
		if (mail_index < BROADCAST_MAIL_MAX_NUM) {
			mCasMailInfo[mail_index].mMailTitle = mail_title;
		}
	}

	public void setMailCardId(int mail_index, String smartcard_id) {
		if (mail_index < BROADCAST_MAIL_MAX_NUM) {
			mCasMailInfo[mail_index].mSmartCardId = smartcard_id;
		}
	}

	@Deprecated
	public void getMailInfo(int mail_index, int mail_id, int mail_group_id,
			String mail_title, String mail_data, String smartcard_id,
			int mail_status, int mail_arrival_year, int mail_arrival_month,
			int mail_arrival_day, int mail_arrival_hour, int mail_arrival_min,
			int mail_arrival_second) {
		if (mail_index < BROADCAST_MAIL_MAX_NUM) {
			mail_id = mCasMailInfo[mail_index].mMailId;
			mail_group_id = mCasMailInfo[mail_index].mMailGroupId;
			mail_title = mCasMailInfo[mail_index].mMailTitle;
			mail_data = mCasMailInfo[mail_index].mMailData;
			smartcard_id = mCasMailInfo[mail_index].mSmartCardId;
			mail_status = mCasMailInfo[mail_index].mStatus;
			mail_arrival_year = mCasMailInfo[mail_index].mMailArrival_year;
			mail_arrival_month = mCasMailInfo[mail_index].mMailArrival_month;
			mail_arrival_day = mCasMailInfo[mail_index].mMailArrival_day;
			mail_arrival_hour = mCasMailInfo[mail_index].mMailArrival_hour;
			mail_arrival_min = mCasMailInfo[mail_index].mMailArrival_min;
			mail_arrival_second = mCasMailInfo[mail_index].mMailArrival_second;
		}
	}

	/**
	 * Returns the live slot rather than a copy, so changes made through it alter this CasInfo. An
	 * index of seven or more returns null. A slot exists even when its index is at or beyond
	 * getMailNum.
	 */
	public CasMailInfo getMailInfo(int mail_index) {

		if (mail_index < BROADCAST_MAIL_MAX_NUM) {
			return mCasMailInfo[mail_index];
		}

		return null;
	}

	/**
	 * @return smartcard status
	 * 
	 */
	public int getSmartCardStatus() {
		return mSmartCardStatus;
	}

	/**
	 * Get the actual displayed(inserted) smartcard's ID
	 * 
	 * @return
	 */
	public String getSmartcardDisplayedCardId() {
		return mDisplayCardID;
	}

	/**
	 * Get the actual displayed(inserted) smartcard's identifier
	 * 
	 * @return
	 */
	public String getSmartcardDisplayedCardIdentifier() {
		return mDisplayCardIdentifier;
	}

	/**
	 * Get the actual displayed(inserted) smartcard's number of group IDs
	 * 
	 * @return
	 */
	public int getSmartcardDisplayedNumofGroupId() {
		return mNumofGroupId;
	}

	/**
	 * Get the actual displayed(inserted) smartcard's Group IDs
	 * 
	 * @return
	 */
	public String[] getSmartcardDisplayedGroupId() {
		// Returns the internal seven-element array itself. Changes the caller makes to it change
		// what is parceled, and entries past the group count are still present in it.
		return mGroupId;
	}

	/**
	 * set smartcard status
	 * 
	 */
	public void setSmartCardStatus(int sc_status) {
		mSmartCardStatus = sc_status;
	}

	/**
	 * set the actual displayed(inserted) smartcard's ID
	 * 
	 * @param smartCardId
	 */
	public void setSmartcardDisplayedCardId(String smartCardId) {
		mDisplayCardID = smartCardId;
	}

	/**
	 * set the actual displayed(inserted) smartcard's identifier
	 * 
	 * @param smartCardIdentifier
	 */
	public void setSmartcardDisplayedCardIdentifier(String smartCardIdentifier) {
		mDisplayCardIdentifier = smartCardIdentifier;
	}

	/**
	 * set the actual displayed(inserted) smartcard's number of group IDs
	 * 
	 * @param numofGroupId
	 */
	public void setSmartcardDisplayedNumofGroupId(int numofGroupId) {
		// Not clamped here; writeToParcel clamps the value to seven and keeps the clamped value.
		mNumofGroupId = numofGroupId;
	}

	/**
	 * set the actual displayed(inserted) smartcard's Group ID at the given index
	 * 
	 * @param smartCardGroupId
	 * @param index
	 */
	public void setSmartcardDisplayedGroupId(String smartCardGroupId, int index) {
		// An out-of-range index is logged and dropped, and the array stays unchanged.
		if (index >= SMARTCARD_GROUP_ID_MAX_NUM) {
			Log.e(TAG, "setSmartcardDisplayedGroupId index(%d) is too big\n"
					+ index);
			return;
		}
		mGroupId[index] = smartCardGroupId;
	}

	/**
	 * Field order here must match readFromParcel exactly, because Parcel data carries no field
	 * names. The order is status, identifier, ID, group count and strings, mail count and records,
	 * then the four command integers. Each mail record is two ints, three strings and seven ints.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mSmartCardStatus);
		dest.writeString(mDisplayCardIdentifier);
		dest.writeString(mDisplayCardID);
		// Clamping before writing keeps the count in step with the strings that follow it; for
		// example, a count of 10 is written as 7 followed by seven strings.
		if (mNumofGroupId > SMARTCARD_GROUP_ID_MAX_NUM) {
			mNumofGroupId = SMARTCARD_GROUP_ID_MAX_NUM;
		}

		dest.writeInt(mNumofGroupId);
		for (int i = 0; i < mNumofGroupId; i++) {
			dest.writeString(mGroupId[i]);
		}

		// Mail entries are written straight from the count, so it is clamped to seven here as
		// well, since the public field may be assigned directly.
		if (mMailNum > BROADCAST_MAIL_MAX_NUM) {
			mMailNum = BROADCAST_MAIL_MAX_NUM;
		}
		dest.writeInt(mMailNum);
		for (int j = 0; j < mMailNum; j++) {
			dest.writeInt(mCasMailInfo[j].mMailId);
			dest.writeInt(mCasMailInfo[j].mMailGroupId);
			dest.writeString(mCasMailInfo[j].mMailTitle);
			dest.writeString(mCasMailInfo[j].mMailData);
			dest.writeString(mCasMailInfo[j].mSmartCardId);
			dest.writeInt(mCasMailInfo[j].mStatus);
			dest.writeInt(mCasMailInfo[j].mMailArrival_year);
			dest.writeInt(mCasMailInfo[j].mMailArrival_month);
			dest.writeInt(mCasMailInfo[j].mMailArrival_day);
			dest.writeInt(mCasMailInfo[j].mMailArrival_hour);
			dest.writeInt(mCasMailInfo[j].mMailArrival_min);
			dest.writeInt(mCasMailInfo[j].mMailArrival_second);
		}
		// The command values come last, so a reader gets them only after every mail record.
		dest.writeInt(command_type);
		dest.writeInt(command_param1);
		dest.writeInt(command_param2);
		dest.writeInt(command_param3);
	}

	/**
	 * Required by Parcelable; createFromParcel delegates to the private constructor, and newArray
	 * returns an array of null elements of the given size.
	 */
	public static final Parcelable.Creator<CasInfo> CREATOR = new Parcelable.Creator<CasInfo>() {
		public CasInfo createFromParcel(Parcel in) {
			return new CasInfo(in);
		}

		public CasInfo[] newArray(int size) {
			return new CasInfo[size];
		}
	};

	private void readFromParcel(Parcel in) {
		mSmartCardStatus = in.readInt();
		mDisplayCardIdentifier = in.readString();
		mDisplayCardID = in.readString();

		mNumofGroupId = in.readInt();
		// The reader clamps as well, so a count above seven in the stream cannot index past
		// mGroupId. The writer in this class never emits more than seven, so the fields that
		// follow stay aligned.
		if (mNumofGroupId > SMARTCARD_GROUP_ID_MAX_NUM) {
			mNumofGroupId = SMARTCARD_GROUP_ID_MAX_NUM;
		}
		for (int i = 0; i < mNumofGroupId; i++) {
			mGroupId[i] = in.readString();
		}

		mMailNum = in.readInt();
		// Mirrors the group clamp; with a stream count of 3, only slots 0 to 2 are filled and
		// slots 3 to 6 keep their constructor state.
		if (mMailNum > BROADCAST_MAIL_MAX_NUM) {
			mMailNum = BROADCAST_MAIL_MAX_NUM;
		}
		for (int j = 0; j < mMailNum; j++) {
			mCasMailInfo[j].mMailId = in.readInt();
			mCasMailInfo[j].mMailGroupId = in.readInt();
			mCasMailInfo[j].mMailTitle = in.readString();
			mCasMailInfo[j].mMailData = in.readString();
			mCasMailInfo[j].mSmartCardId = in.readString();
			mCasMailInfo[j].mStatus = in.readInt();
			mCasMailInfo[j].mMailArrival_year = in.readInt();
			mCasMailInfo[j].mMailArrival_month = in.readInt();
			mCasMailInfo[j].mMailArrival_day = in.readInt();
			mCasMailInfo[j].mMailArrival_hour = in.readInt();
			mCasMailInfo[j].mMailArrival_min = in.readInt();
			mCasMailInfo[j].mMailArrival_second = in.readInt();
		}
		command_type = in.readInt();
		command_param1 = in.readInt();
		command_param2 = in.readInt();
		command_param3 = in.readInt();
	}

	@Override
	public String toString() {
		// Returns a fixed label that contains no field values.
		return "[CasInfo]";
	}

	@Override
	public int describeContents() {
		// Zero declares that the parcel carries no file descriptors.
		return 0;
	}

	/**
	 * initialize all member variables to default value
	 * 
	 */
	public void initDefaultValues() {

		mSmartCardStatus = 0;
		mDisplayCardIdentifier = "";
		mDisplayCardID = "";
		mNumofGroupId = 0;
		// Resets all seven slots, not only the counted ones, so values from earlier use are
		// cleared.
		for (int i = 0; i < SMARTCARD_GROUP_ID_MAX_NUM; i++) {
			mGroupId[i] = "";
		}

		mMailNum = 0;
		// Clears every mail slot, whatever the current mail count is.
		for (int j = 0; j < BROADCAST_MAIL_MAX_NUM; j++) {

			mCasMailInfo[j].mMailId = 0;
			mCasMailInfo[j].mMailGroupId = 0;
			mCasMailInfo[j].mMailTitle = "";
			mCasMailInfo[j].mMailData = "";
			mCasMailInfo[j].mSmartCardId = "";
			mCasMailInfo[j].mStatus = 0;
			mCasMailInfo[j].mMailArrival_year = 0;
			mCasMailInfo[j].mMailArrival_month = 0;
			mCasMailInfo[j].mMailArrival_day = 0;
			mCasMailInfo[j].mMailArrival_hour = 0;
			mCasMailInfo[j].mMailArrival_min = 0;
			mCasMailInfo[j].mMailArrival_second = 0;
		}

	}

	/**
	 * get smart card support number
	 * 
	 * @return
	 */
	public int getSmartCardNum() {
		// Always returns 1, because mSmartCardNum is a final constant.
		return mSmartCardNum;
	}

	/**
	 * The deprecated getters from here on ignore the object's state and return null or 0.
	 */
	@Deprecated
	public String getActualSmartcardId() {
		return null;
	}

	@Deprecated
	public int getActualSmartcardNumber() {
		return 0;
	}

	@Deprecated
	public int getActualSmartcardStatus() {
		return 0;
	}

	@Deprecated
	public int getActualMailId() {
		return 0;
	}

	@Deprecated
	public int getActualMailNumber() {
		return 0;
	}

	@Deprecated
	public int getActualMailStatus() {
		return 0;
	}

	@Deprecated
	public String getActualMailData() {
		return null;
	}

	@Deprecated
	public int getExpectedMailStatus() {
		return 0;
	}

	@Deprecated
	public int getMailIndex() {
		return 0;
	}

	@Deprecated
	public int getSmartcardIndex() {
		return 0;
	}

	/**
	 * The deprecated setters from here on discard their argument and change no field.
	 */
	@Deprecated
	public void setActualSmartcardId(String id) {
		return;
	}

	@Deprecated
	public void setActualSmartcardNumber(int number) {
		return;
	}

	@Deprecated
	public void setActualSmartcardStatus(int status) {
		return;
	}

	@Deprecated
	public void setActualMailId(int id) {
		return;
	}

	@Deprecated
	public void setActualMailNumber(int num) {
		return;
	}

	@Deprecated
	public void setActualMailStatus(int status) {
		return;
	}

	@Deprecated
	public void setActualMailData(String data) {
		return;
	}

	@Deprecated
	public void setExpectedMailStatus(int status) {
		return;
	}

	@Deprecated
	public void setMailIndex(int index) {
		return;
	}

	@Deprecated
	public void setSmartcardIndex(int index) {
		return;
	}
}
