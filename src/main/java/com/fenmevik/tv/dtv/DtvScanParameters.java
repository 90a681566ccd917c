/*
 * Holds the settings for one digital channel scan, such as source and broadcast type, country,
 * operator, frequency range, symbol rate, modulation and a config bit mask. It moves them across a
 * Parcel after the base class fields. The four constructors fill different subsets of fields and
 * hard-code the rest, and every one sets eBw to 0 and svlId to 2. clone copies one instance's
 * fields into another, and writeToParcel and readFromParcel must keep the same fifteen-int order
 * after the base class data.
 */
package com.fenmevik.tv.dtv;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenmevik.tv.common.ScanParametersBase;

public class DtvScanParameters extends ScanParametersBase implements Parcelable {

    public static final int SB_DVBC_SCAN_FREQ_RANGE_START = 48000000;
    public static final int SB_DVBC_SCAN_FREQ_RANGE_END = 858000000;

    /**
     * Each config flag is a distinct single bit, so flags combine with bitwise OR. For example,
     * ALWAYS_APPLY_LCN (0x8) with TV_RADIO_SEPARATE (0x4000) gives 0x4008.
     */
    public static final int SB_DVBC_CONFIG_IGNORE_ANALOG_CH_ON_SORTING = (0x00000001);
    public static final int SB_DVBC_CONFIG_SUPPORT_MHEG5_SERVICES = (0x00000002);
    public static final int SB_DVBC_CONFIG_START_CH_NUM_FOR_NON_LCN_CH = (0x00000004);
    public static final int SB_DVBC_CONFIG_ALWAYS_APPLY_LCN = (0x00000008);
    public static final int SB_DVBC_CONFIG_UPDATE_TO_TEMP_SVL = (0x00000010);
    public static final int SB_DVBC_CONFIG_KEEP_DUPLICATE_CHANNELS = (0x00000020);
    public static final int SB_DVBC_CONFIG_SDT_NIT_TIMEOUT = (0x00000040);
    public static final int SB_DVBC_CONFIG_SUPPORT_MHP_SERVICES = (0x00000080);
    public static final int SB_DVBC_CONFIG_RESERVE_CH_NUM_BEFORE_NON_LCN_CH = (0x00000100);
    public static final int SB_DVBC_CONFIG_NOT_SUPPORT_HDTV = (0x00000200);
    public static final int SB_DVBC_CONFIG_SIMPLE_SORT_FOR_NON_LCN_CH = (0x00000400);
    public static final int SB_DVBC_CONFIG_EX_QUICK_BUILD_SVL_BY_SDT = (0x00000800);
    public static final int SB_DVBC_CONFIG_PRIOR_RF_SCAN_ENABLE = (0x00001000);
    public static final int SB_DVBC_CONFIG_SCAN_WITHOUT_SCAN_MAP = (0x00002000);
    public static final int SB_DVBC_CONFIG_TV_RADIO_SEPARATE = (0x00004000);
    public static final int SB_DVBC_CONFIG_CUST_1 = (0x00008000);
    public static final int SB_DVBC_CONFIG_QAM_SR_AUTO_DETECT = (0x00010000);
    public static final int SB_DVBC_CONFIG_INSTALL_FREE_SERVICES_ONLY = (0x00020000);
    public static final int SB_DVBC_CONFIG_TRUST_NIT_IN_EX_QUICK_SCAN = (0x00040000);
    public static final int SB_DVBC_CONFIG_QUICK_SCAN_IGNORE_SVC_OUT_OF_NETWORK = (0x00080000);

    protected int sourceTuner;    // sbeSourceSource - source tuner. Composite if BRDCAST_TV_MM
    protected int broadcastType;    // sbeBroadcastType - TV | DVB | ISDB_T | ATSC
    protected int broadcastMediumType;    // sbeBroadcastMediumType - CABLE
    protected int countryCode;   // sbeCountryIndex
    protected int operatorName;
    protected int endFreq;  // end freq if user specified.
    protected int netWorkId;  // network ID
    protected int startFreq;  // start freq if user specified.
    protected int searchMode;  // sbeDemoLatinSearchMode
    protected int symRate;
    protected int validMask;
    protected int eMod;
    protected int eBw;
    protected int scanCfg;
    protected int svlId;

    /**
     * Getters are split by access: the frequency range, symbol rate, modulation and operator are
     * public, and the rest are visible only to subclasses and this package.
     */
    protected int getScanCfg() {
        return scanCfg;
    }

    public int getSymRate() {
        return symRate;
    }

    protected int getSvlId() {
        return svlId;
    }

    protected int getSourceTuner() {
        return sourceTuner;
    }

    protected int getBroadcastType() {
        return broadcastType;
    }

    protected int getBroadcastMediumType() {
        return broadcastMediumType;
    }

    protected int getCountryCode() {
        return countryCode;
    }

    public int getOperatorName() {
        return operatorName;
    }

    protected int getEBw() {
        return eBw;
    }

    protected int getSearchMode() {
        return searchMode;
    }

    protected int getValidMask() {
        return validMask;
    }

    public int getEMod() {
        return eMod;
    }

    protected int getNetWorkID() {
        return netWorkId;
    }

    public int getStartFreq() {
        return startFreq;
    }

    public int getEndFreq() {
        return endFreq;
    }

    public static final Parcelable.Creator<DtvScanParameters> CREATOR
            = new Parcelable.Creator<DtvScanParameters>() {
        public DtvScanParameters createFromParcel(Parcel in) {
            return new DtvScanParameters(in);
        }

        public DtvScanParameters[] newArray(int size) {
            return new DtvScanParameters[size];
        }
    };

	/**
	 * Minimal setup from a country index alone. It sets scan type 1, broadcast type 0x10, medium
	 * type 4 and svlId 2, and every other field is 0, including validMask and the frequency range.
	 */
	public DtvScanParameters(int countryIndex) {
		this.sourceTuner = 0;
		this.broadcastType = 0x10;
		this.broadcastMediumType = 4;
		this.countryCode = countryIndex;
		this.mScanType = 1;
		this.operatorName = 0;
		this.endFreq = 0;
		this.netWorkId = 0;
		this.startFreq = 0;
		this.searchMode = 0;  //sbeDemoLatinSearchModeFull
		this.symRate = 0;
		this.validMask = 0;
		this.eMod = 0;  //64QAM
		this.eBw = 0;
		this.scanCfg = 0;
		this.svlId = 2;
	}

	/**
	 * The caller supplies country, operator, search mode, scan type, config and frequency range.
	 * validMask is fixed at 0x30, while symbol rate, modulation and network ID stay 0.
	 */
	public DtvScanParameters(int countryIndex, int operatorName, int searchMode, int scanType, int scanCfg, int startFreq, int endFreq) {
		this.sourceTuner = 0;
		this.broadcastType = 0x10;
		this.broadcastMediumType = 4;
		this.countryCode = countryIndex;
		this.mScanType = scanType;
		this.operatorName = operatorName;
		this.endFreq = endFreq;
		this.netWorkId = 0;
		this.startFreq = startFreq;
		this.searchMode = searchMode;
		this.symRate = 0;
		this.validMask = 0x30;
		this.eMod = 0;  //64QAM
		this.eBw = 0;
		this.scanCfg = scanCfg;
		this.svlId = 2;

	}

	/**
	 * Does not assign sourceTuner, broadcastType or broadcastMediumType, so they keep the int
	 * default 0 rather than the 0, 0x10 and 4 set by the two constructors above.
	 */
	public DtvScanParameters(int countryIndex, int operatorName, int srchMode, int scanType, int scanCfg, int validMask, int eMod, int symRate, int startFreq, int endFreq, int netWorkID) {
		this.countryCode = countryIndex;
		this.mScanType = scanType;
		this.operatorName = operatorName;
		this.endFreq = endFreq;
		this.netWorkId = netWorkID;
		this.startFreq = startFreq;
		this.searchMode = srchMode;
		this.symRate = symRate;
		this.validMask = validMask;
		this.eMod = eMod;
		this.eBw = 0;
		this.scanCfg = scanCfg;
		this.svlId = 2;
	}

	/**
	 * Sets every field from arguments except eBw and svlId, which are fixed at 0 and 2 as in the
	 * other constructors.
	 */
	public DtvScanParameters(int sourceTuner, int broadcastType, int broadcastMediumType, int countryIndex, int operatorName, int srchMode, int scanType, int scanCfg, int validMask, int eMod, int symRate, int startFreq, int endFreq, int netWorkID) {
		this.sourceTuner = sourceTuner;
		this.broadcastType = broadcastType;
		this.broadcastMediumType = broadcastMediumType;
		this.countryCode = countryIndex;
		this.mScanType = scanType;
		this.operatorName = operatorName;
		this.endFreq = endFreq;
		this.netWorkId = netWorkID;
		this.startFreq = startFreq;
		this.searchMode = srchMode;
		this.symRate = symRate;
		this.validMask = validMask;
		this.eMod = eMod;
		this.eBw = 0;
		this.scanCfg = scanCfg;
		this.svlId = 2;
	}

	/**
	 * Copies the fifteen fields declared here and the inherited mScanType from srcSp into destSp.
	 * The object it is called on is neither read nor changed.
	 */
	public void clone(DtvScanParameters srcSp, DtvScanParameters destSp) {
		destSp.sourceTuner = srcSp.sourceTuner;
		destSp.broadcastType = srcSp.broadcastType;
		destSp.broadcastMediumType = srcSp.broadcastMediumType;
		destSp.countryCode = srcSp.countryCode;
		destSp.eBw = srcSp.eBw;
		destSp.eMod = srcSp.eMod;
		destSp.endFreq = srcSp.endFreq;
		destSp.scanCfg = srcSp.scanCfg;
		destSp.netWorkId = srcSp.netWorkId;
		destSp.operatorName = srcSp.operatorName;
		destSp.mScanType = srcSp.mScanType;
		destSp.searchMode = srcSp.searchMode;
		destSp.startFreq = srcSp.startFreq;
		destSp.svlId = srcSp.svlId;
		destSp.symRate = srcSp.symRate;
		destSp.validMask = srcSp.validMask;
	}

	/**
	 * Lists all fifteen fields plus the inherited scan type, in a different order from the Parcel
	 * layout.
	 */
	public String toString() {

		return "DtvScanParameters [sourceTuner=" + sourceTuner +
				", broadcastType=" + broadcastType +
				", broadcastMediumType=" + broadcastMediumType +
				", countryCode=" + countryCode +
				", eBw=" + eBw +
				", eMod=" + eMod +
				", endFreq=" + endFreq +
				", scanCfg=" + scanCfg +
				", netWorkId=" + netWorkId +
				", operatorName=" + operatorName +
				", scanType=" + mScanType +
				", searchMode=" + searchMode +
				", startFreq=" + startFreq +
				", svlId=" + svlId +
				", symRate=" + symRate +
				", validMask=" + validMask + "]";
	}

	/**
	 * Only reached through CREATOR. Every field comes from readFromParcel, which relies on the
	 * base class reading its part first.
	 */
	private DtvScanParameters(Parcel in) {
		readFromParcel(in);
	}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base class data goes first, matching the super call at the start of readFromParcel.
        super.writeToParcel(dest, flags);
        dest.writeInt(sourceTuner);
        dest.writeInt(broadcastType);
        dest.writeInt(broadcastMediumType);
        dest.writeInt(countryCode);
        dest.writeInt(eBw);
        dest.writeInt(eMod);
        dest.writeInt(endFreq);
        dest.writeInt(scanCfg);
        dest.writeInt(netWorkId);
        dest.writeInt(operatorName);
		// svlId sits between operatorName and searchMode here and in readFromParcel. Moving a
		// write without moving its read would shift every later value.
		dest.writeInt(svlId);
        dest.writeInt(searchMode);
        dest.writeInt(startFreq);
        dest.writeInt(symRate);
        dest.writeInt(validMask);
    }

    /**
     * Reads the fifteen ints in exactly the write order above. A Parcel holds no field names, so
     * position alone decides which field gets which value.
     */
    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        sourceTuner = in.readInt();
        broadcastType = in.readInt();
        broadcastMediumType = in.readInt();
        countryCode = in.readInt();
        eBw = in.readInt();
        eMod = in.readInt();
        endFreq = in.readInt();
        scanCfg = in.readInt();
        netWorkId = in.readInt();
        operatorName = in.readInt();
        svlId = in.readInt();
        searchMode = in.readInt();
        startFreq = in.readInt();
        symRate = in.readInt();
        validMask = in.readInt();
	}

}
