/*
 * Stores a list of ATV or DTV channels as XML in the file named at construction and reads it back,
 * and separately stores custom channel labels and per-type user data arrays in the same file. The
 * input source type fixed in the constructor picks the channel format: 256 uses an ATV element
 * holding channel elements, and 512 uses a DTV one. Each save checks the file with
 * prepareWriteFile, which sets mFile, and streams XML through an XmlSerializer. Each load checks
 * the file with prepareReadFile, then getChannelParser opens mXmlReader, which the calling parse
 * method must close and clear when it finishes. Integers travel as decimal attribute text, and
 * user data arrays travel as colon-joined integers.
 */
package com.fenmevik.tv.common;

import android.util.Log;
import android.util.Xml;

import com.fenmevik.tv.atv.AtvChannelInfo;
import com.fenmevik.tv.dtv.DtvChannelInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Implements the storage operations of AbstractChannelInfoListStorageHelper on one XML file; the
 * indexed save and load overloads ignore their index and use the same file.
 */
public class ExternalChannelInfoListStorageHelper extends AbstractChannelInfoListStorageHelper {

    private static final String TAG = ExternalChannelInfoListStorageHelper.class.getSimpleName();

    private final boolean DEBUG = false;
    private final boolean DEBUG_PARSE_EXTERNAL_CHANNEL = false;

    private static final String TAG_CHANNEL = "channel";
    private static final String TAG_ATV = "ATV";
    private static final String TAG_DTV = "DTV";

    /**
     * Attribute names shared by the ATV and DTV channel elements. save writes them and the parse
     * methods read them back by the same names, so renaming one makes files already written
     * unreadable.
     */
    private static final String ATTR_NUM = "number";
    private static final String ATTR_NAME = "serviceName";
    private static final String ATTR_ID = "id";
    private static final String ATTR_LABEL = "label";
    private static final String ATTR_OPTION = "optionMask";
    private static final String ATTR_NETWORKMASK = "networkMask";
    private static final String ATTR_FREQUENCY = "frequency";
    private static final String ATTR_BRDCTMEDIUM = "broadcastMedium";

    // ATV
    private static final String ATTR_TV_SYS = "tvSystem";
    private static final String ATTR_COLOR_SYS = "colorSystem";
    private static final String ATTR_AUDIO_SYS = "audioSystem";
    private static final String ATTR_AUTO_FINE_TUNE = "autoFineTune";

    // DTV
    private static final String ATTR_INDEX = "index";
    private static final String ATTR_SERVICEID = "serviceId";
    private static final String ATTR_BANDWIDTH = "bandWidth";
    private static final String ATTR_MOD = "modulation";
    private static final String ATTR_SYMRATE = "symbolRate";
    private static final String ATTR_TSID = "transportStreamId";
    private static final String ATTR_ONID = "originalNetworkId";
    private static final String ATTR_NWID = "networkId";
    private static final String ATTR_LCN = "lcn";
    private static final String ATTR_SERVICETYPE = "serviceType";
    /**
     * Used both as element names in the file and as the keys of the maskMap that
     * saveCustomChannelInfo reads and loadCustomChannelInfo fills.
     */
    public static final String TAG_CHANNELS_USERDATA_DTV = "dtv_channels_userdata";
    public static final String TAG_CHANNELS_USERDATA_DTV_DTMB = "dtv_dtmb_channels_userdata";
    public static final String TAG_CHANNELS_USERDATA_ATV = "atv_channels_userdata";
    /**
     * The prefix here is 25 characters and its first 24 are kept, giving the prefix without its
     * trailing underscore. parseCustomChannelInfo adds the underscore back with
     * PREF_PREFIX_CONNECTOR, so a saved key such as "atv_custom_channel_label_12" is rebuilt
     * exactly.
     */
    public static final String TAG_CHANNEL_LABEL_ATV = "atv_custom_channel_label_".substring(0, 24);
    public static final String TAG_CHANNEL_LABEL_DTV = "dtv_custom_channel_label_".substring(0, 24);
    /**
     * The 30-character prefix loses its trailing underscore the same way, so element name plus "_"
     * plus the id rebuilds the labelMap key.
     */
    public static final String TAG_CHANNEL_LABEL_DTV_DTMB = "dtv_dtmb_custom_channel_label_"
            .substring(0, 29);

    /**
     * Set only in the constructor. 256 selects the ATV layout and 512 the DTV layout in save and
     * load; with any other value, load returns null and save writes a document with no channel
     * element.
     */
    private final int mInputSourceType;

    /**
     * Name of the attribute that holds a user data array. PREF_ARRAY_ITEM_DELIMITER separates its
     * integers, and PREF_PREFIX_CONNECTOR joins a label element name to a channel id when labelMap
     * keys are rebuilt.
     */
    private static final String ATTR_DATA = "data";
    private static final String PREF_ARRAY_ITEM_DELIMITER = ":";
    private static final String PREF_PREFIX_CONNECTOR = "_";

    private final String mFileName;
    /**
     * mFile is set by prepareWriteFile or prepareReadFile and opened by the save methods.
     * mXmlReader is opened by getChannelParser and must be closed and cleared by whichever parse
     * method called it.
     */
    private File mFile = null;
    private FileReader mXmlReader = null;

    /**
     * inputSrcId selects the ATV or DTV layout as described for mInputSourceType; fileName is used
     * as a path for both writing and reading.
     */
    public ExternalChannelInfoListStorageHelper(int inputSrcId, String fileName) {
        mInputSourceType = inputSrcId;
        mOperator = -1;
        mFileName = fileName;
    }

    /**
     * check if the file can be written, if it not exists, then create it
     * 
     * @return true: if file can be write now false: can't be written
     */
    private boolean prepareWriteFile() {
        // mFile is cleared first, so a false return leaves it null. An existing file must be
        // writable, and a missing one is created empty before it is opened for writing.
        File tempFile = new File(mFileName);
        mFile = null;
        try {
            if (tempFile.exists()) {
                if (!tempFile.canWrite())
                    return false;
            } else {// if the file does not exist, then new one;
                if (tempFile.createNewFile() == false)
                    return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        mFile = tempFile;
        return true;
    }

    /**
     * check if the file can be read; a file that does not exist is accepted
     * 
     * @return false if the file exists but can't be read, otherwise true
     */
    private boolean prepareReadFile() {
        // A missing file passes this check. The open in getChannelParser then fails with
        // FileNotFoundException, so load returns null and loadCustomChannelInfo returns false.
        File tempFile = new File(mFileName);

        if (tempFile.exists()) {
            if (!tempFile.canRead()) {
                mFile = null;
                return false;
            }
        }

        mFile = tempFile;
        return true;
    }

    @Override
    public boolean save(List<? extends AbstractChannelInfo> list) {
        if (prepareWriteFile() == false) {
            return false;
        }

        FileOutputStream fos;
        try {
            // Opening the stream truncates any existing content before anything is written.
            fos = new FileOutputStream(mFile);
        } catch (FileNotFoundException e) {
            Log.w(TAG, "exception occurs when save channel list to external file");
            return false;

        }
        XmlSerializer serializer = Xml.newSerializer();
        try {
            // The document is written as UTF-8 with a standalone declaration and indented output.
            serializer.setOutput(fos, "utf-8");
            serializer.startDocument(null, Boolean.valueOf(true));
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            // Each list element is cast to AtvChannelInfo. A DTV element in the list therefore
            // throws ClassCastException, which the catch below turns into a false return.
            if (mInputSourceType == 256) {
                serializer.startTag(null, TAG_ATV);
                for (int i = 0; i < list.size(); i++) {
                    serializer.startTag(null, TAG_CHANNEL);
                    AtvChannelInfo info = (AtvChannelInfo) list.get(i);
                    serializer.attribute(null, ATTR_NUM, Integer.toString(info.getChannelNumber()));
                    serializer.attribute(null, ATTR_ID, Integer.toString(info.getChannelId()));
                    serializer.attribute(null, ATTR_NAME, info.getServiceName());
                    serializer.attribute(null, ATTR_LABEL, info.getChannelLabel());
                    serializer.attribute(null, ATTR_OPTION, Integer.toString(info.getOptionMask()));
                    serializer.attribute(null, ATTR_NETWORKMASK,
                            Integer.toString(info.getNetworkMask()));
                    // indexOf returns the first position whose element equals info, so with
                    // distinct entries this is the same as i.
                    serializer.attribute(null, ATTR_INDEX, Integer.toString(list.indexOf(info)));
                    serializer.attribute(null, ATTR_FREQUENCY,
                            Integer.toString(info.getFrequency()));
                    serializer.attribute(null, ATTR_BRDCTMEDIUM,
                            Integer.toString(info.getBroadcastMedium()));
                    // tvSys
                    serializer.attribute(null, ATTR_TV_SYS, Integer.toString(info.getTvSystem()));
                    serializer.attribute(null, ATTR_COLOR_SYS,
                            Integer.toString(info.getColorSystem()));
                    serializer.attribute(null, ATTR_AUDIO_SYS,
                            Integer.toString(info.getAudioSystem()));
                    // The boolean is stored as 1 or 0; parseAtvChannelInfo treats any value above
                    // 0 as enabled.
                    serializer.attribute(null, ATTR_AUTO_FINE_TUNE, Integer.toString(info
                            .isAutoFineTuneEnabled() ? 1 : 0));

                    serializer.endTag(null, TAG_CHANNEL);
                }

                serializer.endTag(null, TAG_ATV);
            } else if (mInputSourceType == 512) {
                serializer.startTag(null, TAG_DTV);
                for (int i = 0; i < list.size(); i++) {
                    serializer.startTag(null, TAG_CHANNEL);
                    DtvChannelInfo info = (DtvChannelInfo) list.get(i);
                    serializer.attribute(null, ATTR_NUM, Integer.toString(info.getChannelNumber()));
                    serializer.attribute(null, ATTR_ID, Integer.toString(info.getChannelId()));
                    serializer.attribute(null, ATTR_NAME, info.getServiceName());
                    serializer.attribute(null, ATTR_LABEL, info.getChannelLabel());
                    serializer.attribute(null, ATTR_OPTION, Integer.toString(info.getOptionMask()));
                    serializer.attribute(null, ATTR_NETWORKMASK,
                            Integer.toString(info.getNetworkMask()));
                    serializer.attribute(null, ATTR_INDEX, Integer.toString(list.indexOf(info)));
                    serializer.attribute(null, ATTR_SERVICEID,
                            Integer.toString(info.getServiceId()));
                    serializer.attribute(null, ATTR_FREQUENCY,
                            Integer.toString(info.getFrequency()));
                    serializer.attribute(null, ATTR_BANDWIDTH,
                            Integer.toString(info.getBandwidth()));
                    serializer.attribute(null, ATTR_BRDCTMEDIUM,
                            Integer.toString(info.getBroadcastMedium()));
                    serializer.attribute(null, ATTR_MOD, Integer.toString(info.getModulation()));
                    serializer.attribute(null, ATTR_SYMRATE,
                            Integer.toString(info.getSymbolRate()));
                    serializer.attribute(null, ATTR_TSID,
                            Integer.toString(info.getTransportStreamId()));
                    serializer.attribute(null, ATTR_ONID,
                            Integer.toString(info.getOriginalNetworkId()));
                    serializer.attribute(null, ATTR_NWID, Integer.toString(info.getNetworkId()));
                    serializer.attribute(null, ATTR_LCN,
                            Integer.toString(info.getLogicalChannelNumber()));
                    serializer.attribute(null, ATTR_SERVICETYPE,
                            Integer.toString(info.getServiceType()));
                    serializer.endTag(null, TAG_CHANNEL);
                }

                serializer.endTag(null, TAG_DTV);
            }
            // endDocument closes any open tags, and flush pushes the buffered output into fos
            // before it is closed.
            serializer.endDocument();
            serializer.flush();
        } catch (Exception e) {
            Log.w(TAG, "exception occurs when save channel list to external file");
            try {
                fos.close();
            } catch (IOException ioe) {
            }
            return false;
        }

        try {
            fos.close();
        } catch (IOException e) {
            Log.w(TAG, "exception occurs when save channel list to external file");
            return false;
        }

        return true;
    }

    @Override
    public List<? extends AbstractChannelInfo> load() {
        // Returns null when the file exists but is unreadable, when the source type is neither 256
        // nor 512, or when the file cannot be opened.
        if (prepareReadFile() == false)
            return null;

        if (mInputSourceType == 256) {
            return parseChannels(TAG_ATV);
        } else if (mInputSourceType == 512) {
            return parseChannels(TAG_DTV);
        }

        return null;
    }

    @Override
    public boolean clean() {
        return true;
    }

    @Override
    public boolean save(int index, List<? extends AbstractChannelInfo> list) {
        return save(list);
    }

    @Override
    public List<? extends AbstractChannelInfo> load(int index) {
        return load();
    }

    /**
     * Opens mFileName with a new FileReader, stores it in mXmlReader and binds it to a
     * namespace-aware pull parser. Returns null if the file is missing. The caller owns mXmlReader
     * and must close it.
     */
    private XmlPullParser getChannelParser() throws XmlPullParserException {
        XmlPullParser p = null;
        try {
            XmlPullParserFactory pf = XmlPullParserFactory.newInstance();
            pf.setNamespaceAware(true);
            p = pf.newPullParser();
            mXmlReader = new FileReader(mFileName);
            p.setInput(mXmlReader);
        } catch (FileNotFoundException e) {
            Log.w(TAG, "exception occurs when getChannelParser");
            return null;
        }
        return p;
    }

    /**
     * Walks the parser events and collects channel elements only while inside an element whose
     * name matches baseType, ignoring case. startTag marks that state: it is set on the element's
     * start tag and cleared on its end tag, so channel elements outside it are skipped. A channel
     * that fails to parse discards everything and yields an empty list, while a parse or IO error
     * keeps the channels read before it. Returns null only when the file cannot be opened.
     */
    private List<AbstractChannelInfo> parseChannels(String baseType) {
        String startTag = null;
        ArrayList<AbstractChannelInfo> channelList = new ArrayList<AbstractChannelInfo>();
        try {
            XmlPullParser p = getChannelParser();
            if (p == null) {
                return null;
            }
            String tag = null;
            for (int eventType = p.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = p.next()) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tag = p.getName();
                        if (tag.equalsIgnoreCase(baseType)) {
                            startTag = baseType;
                            continue;
                        }
                        if (startTag == null) {
                            continue;
                        }

                        if (tag.equalsIgnoreCase(TAG_CHANNEL)) { // for each channel item
                            AbstractChannelInfo channel = null;
                            // load passes one of the two constants, so this comparison picks the
                            // parser that matches the file's layout.
                            if (baseType == TAG_DTV) {
                                channel = parseDtvChannelInfo(p);
                            } else if (baseType == TAG_ATV) {
                                channel = parseAtvChannelInfo(p);
                            } else {
                                continue;
                            }
                            // One bad channel makes the whole load return empty rather than
                            // partial. The reader is closed here because this return skips the
                            // cleanup at the end of the method.
                            if (channel == null) {
                                channelList.clear(); // parsing failed, return an empty list
                                try {
                                    mXmlReader.close();
                                } catch (IOException e) {
                                } finally {
                                    mXmlReader = null;
                                }
                                return channelList;
                            } else {
                                channelList.add(channel);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tag = p.getName();
                        if (tag.equalsIgnoreCase(baseType)) {
                            startTag = null;
                        }
                        break;
                } // switch end
            }
        } catch (XmlPullParserException e) {
            Log.e(TAG, "External channel list parsing failed on parse exception!", e);
        } catch (IOException e) {
            Log.e(TAG, "External channel list parsing failed on IO error!", e);
        }

        // Runs after a normal end or a caught exception. Clearing the field keeps a later call
        // from seeing a closed reader.
        if (mXmlReader != null) {
            try {
                mXmlReader.close();
            } catch (IOException e) {
            } finally {
                mXmlReader = null;
            }
        }

        return channelList;
    }

    /**
     * Reads every DTV attribute of the current channel start tag. A missing attribute yields null,
     * which Integer.decode rejects with NullPointerException, and non-numeric text yields
     * NumberFormatException; either one makes the result null. Integer.decode also accepts hex and
     * octal text, so "0x1F" reads as 31 and "010" as 8.
     */
    private DtvChannelInfo parseDtvChannelInfo(XmlPullParser p) {

        String nameStr = "";
        String labelStr = "";
        int numValue = -1;
        int idValue = -1;
        int serviceIdValue = -1;
        int grpIndex = -1;
        int lcHex = -1;
        int labelNum = -1;
        int freqValue = -1;
        int bandwidthValue = -1;
        int modulationValue = -1;
        int brdctMedium = -1;
        int symbolRateValue = -1;
        int transportStreamId = -1;
        int originalNwid = -1;
        int networkId = -1;
        int lcn = -1;
        int servicetype = -1;
        DtvChannelInfo channel = new DtvChannelInfo();
        try {
            numValue = Integer.decode(p.getAttributeValue(null, ATTR_NUM));
            idValue = Integer.decode(p.getAttributeValue(null, ATTR_ID));
            // Name and label are not decoded, so a missing one is stored as null instead of
            // failing the channel.
            nameStr = p.getAttributeValue(null, ATTR_NAME);
            labelStr = p.getAttributeValue(null, ATTR_LABEL);
            labelNum = Integer.decode(p.getAttributeValue(null, ATTR_OPTION));
            lcHex = Integer.decode(p.getAttributeValue(null, ATTR_NETWORKMASK));
            grpIndex = Integer.decode(p.getAttributeValue(null, ATTR_INDEX));
            serviceIdValue = Integer.decode(p.getAttributeValue(null, ATTR_SERVICEID));
            freqValue = Integer.decode(p.getAttributeValue(null, ATTR_FREQUENCY));
            bandwidthValue = Integer.decode(p.getAttributeValue(null, ATTR_BANDWIDTH));
            brdctMedium = Integer.decode(p.getAttributeValue(null, ATTR_BRDCTMEDIUM));
            modulationValue = Integer.decode(p.getAttributeValue(null, ATTR_MOD));
            symbolRateValue = Integer.decode(p.getAttributeValue(null, ATTR_SYMRATE));
            transportStreamId = Integer.decode(p.getAttributeValue(null, ATTR_TSID));
            originalNwid = Integer.decode(p.getAttributeValue(null, ATTR_ONID));
            networkId = Integer.decode(p.getAttributeValue(null, ATTR_NWID));
            lcn = Integer.decode(p.getAttributeValue(null, ATTR_LCN));
            servicetype = Integer.decode(p.getAttributeValue(null, ATTR_SERVICETYPE));
            channel.setChannelNumber(numValue); // channelValue
            channel.setChannelId(idValue);
            channel.setServiceName(nameStr);
            channel.setChannelLabel(labelStr);
            channel.setOptionMask(labelNum);
            channel.setNetworkMask(lcHex);
            channel.setServiceId(serviceIdValue);
            channel.setFrequency(freqValue);
            channel.setBandwidth(bandwidthValue);
            channel.setBroadcastMedium(brdctMedium);
            channel.setModulation(modulationValue);
            channel.setSymbolRate(symbolRateValue);
            channel.setTransportStreamId(transportStreamId);
            channel.setOriginalNetworkId(originalNwid);
            channel.setNetworkId(networkId);
            channel.setLogicalChannelNumber(lcn);
            channel.setServiceType(servicetype);
        } catch (NumberFormatException e) {
            channel = null;
            e.printStackTrace();
        } catch (NullPointerException e) {
            channel = null;
            e.printStackTrace();
        }

        return channel;
    }

    /**
     * Follows the same rules as parseDtvChannelInfo for the ATV attributes. In addition, a tv,
     * color or audio system of -10001 makes the result null, which parseChannels turns into an
     * empty list.
     */
    private AtvChannelInfo parseAtvChannelInfo(XmlPullParser p) {

        String nameStr = "";
        String labelStr = "";
        int numValue = -1;
        int idValue = -1;
        int labelNum = -1;
        int lcHex = -1;
        int freqValue = -1;
        int brdctMedium = -1;
        int tvSys = -1;
        int colorSys = -1;
        int audioSys = -1;
        boolean autoTune = true;

        AtvChannelInfo channel = new AtvChannelInfo();

        try { // if any one of the parsed value is wrong, the parsing is not correct, return
            // null;
            numValue = Integer.decode(p.getAttributeValue(null, ATTR_NUM));
            idValue = Integer.decode(p.getAttributeValue(null, ATTR_ID));
            nameStr = p.getAttributeValue(null, ATTR_NAME);
            labelStr = p.getAttributeValue(null, ATTR_LABEL);
            labelNum = Integer.decode(p.getAttributeValue(null, ATTR_OPTION));
            lcHex = Integer.decode(p.getAttributeValue(null, ATTR_NETWORKMASK));
            freqValue = Integer.decode(p.getAttributeValue(null, ATTR_FREQUENCY));
            brdctMedium = Integer.decode(p.getAttributeValue(null, ATTR_BRDCTMEDIUM));
            // tvSys
            tvSys = Integer.decode(p.getAttributeValue(null, ATTR_TV_SYS));
            colorSys = Integer.decode(p.getAttributeValue(null, ATTR_COLOR_SYS));
            audioSys = Integer.decode(p.getAttributeValue(null, ATTR_AUDIO_SYS));
            // Any positive value enables auto fine tune, while 0 or a negative value disables it.
            autoTune = Integer.decode(p.getAttributeValue(null, ATTR_AUTO_FINE_TUNE)) > 0;
            if (tvSys == -10001 || colorSys == -10001 || audioSys == -10001) { // invalid system value
                channel = null;
            } else {
                channel.setChannelId(idValue);
                channel.setChannelNumber(numValue);
                channel.setServiceName(nameStr);
                channel.setChannelLabel(labelStr);
                channel.setOptionMask(labelNum);
                channel.setNetworkMask(lcHex);
                channel.setFrequency(freqValue);
                channel.setBroadcastMedium(brdctMedium);
                channel.setTvSystem(tvSys);
                channel.setColorSystem(colorSys);
                channel.setAudioSystem(audioSys);
                channel.setAutoFineTuneEnabled(autoTune);
            }
        } catch (NumberFormatException e) {
            channel = null;
            e.printStackTrace();
        } catch (NullPointerException e) {
            channel = null;
            e.printStackTrace();
        }

        return channel;
    }

    /**
     * Replaces the file with one element for each recognised labelMap key and one for each
     * recognised maskMap key; keys that match no prefix or name are dropped. Entries follow
     * HashMap iteration order, which the reader does not depend on. Returns false if the file
     * cannot be prepared, either map is null, or writing fails.
     */
    public boolean saveCustomChannelInfo(HashMap<String, String> labelMap,
            HashMap<String, ConfigValue> maskMap) {
        if (prepareWriteFile() == false) {
            return false;
        }

        if (labelMap == null || maskMap == null) {
            Log.w(TAG, "lableMap or maskMap is null !");
            return false;
        }

        FileOutputStream fos;
        try {
            fos = new FileOutputStream(mFile);
        } catch (FileNotFoundException e) {
            Log.w(TAG, "exception occurs when save channel list to external file");
            return false;

        }
        XmlSerializer serializer = Xml.newSerializer();
        try {
            serializer.setOutput(fos, "utf-8");
            serializer.startDocument(null, Boolean.valueOf(true));
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            //save channel lable info
            Set<Map.Entry<String, String>> labelSet = labelMap.entrySet();
            Iterator<Map.Entry<String, String>> itl = labelSet.iterator();
            while (itl.hasNext()) {
                Map.Entry<String, String> mapItem = itl.next();
                String key = mapItem.getKey();
                String value = mapItem.getValue();

                // A key such as "atv_custom_channel_label_12" becomes an atv_custom_channel_label
                // element with id "12"; substring(25) strips the 25-character prefix.
                if (key.startsWith("atv_custom_channel_label_")) {
                    serializer.startTag(null, TAG_CHANNEL_LABEL_ATV);
                    serializer.attribute(null, ATTR_ID, key.substring(25));
                    serializer.attribute(null, ATTR_LABEL, value);
                    serializer.endTag(null, TAG_CHANNEL_LABEL_ATV);

                } else if (key.startsWith("dtv_custom_channel_label_")) {
                    serializer.startTag(null, TAG_CHANNEL_LABEL_DTV);
                    serializer.attribute(null, ATTR_ID, key.substring(25));
                    serializer.attribute(null, ATTR_LABEL, value);
                    serializer.endTag(null, TAG_CHANNEL_LABEL_DTV);

                } else if (key.startsWith("dtv_dtmb_custom_channel_label_")) {
                    serializer.startTag(null, TAG_CHANNEL_LABEL_DTV_DTMB);
                    // The dtmb prefix is 30 characters long, so the id starts at index 30.
                    serializer.attribute(null, ATTR_ID, key.substring(30));
                    serializer.attribute(null, ATTR_LABEL, value);
                    serializer.endTag(null, TAG_CHANNEL_LABEL_DTV_DTMB);
                }
            }

            //save channel userdata
            Set<Map.Entry<String, ConfigValue>> maskSet = maskMap.entrySet();
            Iterator<Map.Entry<String, ConfigValue>> itm = maskSet.iterator();
            while (itm.hasNext()) {
                Map.Entry<String, ConfigValue> mapItem = itm.next();
                String key = mapItem.getKey();
                ConfigValue value = mapItem.getValue();

                // Keys must match the element names exactly. The value's int array is stored
                // colon-joined in the data attribute.
                if (key.equals(TAG_CHANNELS_USERDATA_ATV)) {
                    serializer.startTag(null, TAG_CHANNELS_USERDATA_ATV);
                    String data = transChannelUserData(value);
                    if (data != null) {
                        serializer.attribute(null, ATTR_DATA, data);
                    }
                    serializer.endTag(null, TAG_CHANNELS_USERDATA_ATV);

                } else if (key.equals(TAG_CHANNELS_USERDATA_DTV)) {
                    serializer.startTag(null, TAG_CHANNELS_USERDATA_DTV);
                    String data = transChannelUserData(value);
                    if (data != null) {
                        serializer.attribute(null, ATTR_DATA, data);
                    }
                    serializer.endTag(null, TAG_CHANNELS_USERDATA_DTV);

                } else if (key.equals(TAG_CHANNELS_USERDATA_DTV_DTMB)) {
                    serializer.startTag(null, TAG_CHANNELS_USERDATA_DTV_DTMB);
                    String data = transChannelUserData(value);
                    if (data != null) {
                        serializer.attribute(null, ATTR_DATA, data);
                    }
                    serializer.endTag(null, TAG_CHANNELS_USERDATA_DTV_DTMB);
                }
            }
            serializer.endDocument();
            serializer.flush();
        } catch (Exception e) {
            Log.w(TAG, "exception occurs when save channel list to external file");
            try {
                fos.close();
            } catch (IOException ioe) {
            }
            return false;
        }

        try {
            fos.close();
        } catch (IOException e) {
            Log.w(TAG, "exception occurs when save channel list to external file");

        }
        return true;
    }

    /**
     * Adds entries from the file to the given maps, overwriting entries with equal keys. Returns
     * false for a null map or for a file that is unreadable or missing.
     */
    public boolean loadCustomChannelInfo(HashMap<String, String> labelMap,
            HashMap<String, ConfigValue> maskMap) {
        if (labelMap == null || maskMap == null) {
            return false;
        }

        if (prepareReadFile() == false)
            return false;

        return parseCustomChannelInfo(labelMap, maskMap);
    }

    /**
     * Scans every start tag in the document at any depth. User data elements go into maskMap under
     * their element name, and label elements go into labelMap under the element name, an
     * underscore and the decimal id. Parse and IO errors are logged and still return true, keeping
     * the entries added before the error.
     */
    private boolean parseCustomChannelInfo(HashMap<String, String> labelMap,
            HashMap<String, ConfigValue> maskMap) {
        XmlPullParser p = Xml.newPullParser();
        try {
            p = getChannelParser();
            if (p == null) {
                return false;
            }
            String tag = null;
            for (int eventType = p.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = p.next()) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tag = p.getName();
                        if (tag.equals(TAG_CHANNELS_USERDATA_DTV)
                                || tag.equals(TAG_CHANNELS_USERDATA_DTV_DTMB)
                                || tag.equals(TAG_CHANNELS_USERDATA_ATV)) {
                            //parser channel userdata
                            ConfigValue channelUserdata = parseChannelUserData(tag, p);
                            if (channelUserdata != null) {
                                // An element with missing, empty or malformed data adds nothing,
                                // so an existing maskMap entry for that tag stays.
                                maskMap.put(tag, channelUserdata);
                            }
                        } else if (tag.equals(TAG_CHANNEL_LABEL_ATV)
                                || tag.equals(TAG_CHANNEL_LABEL_DTV)
                                || tag.equals(TAG_CHANNEL_LABEL_DTV_DTMB)) {
                            //parser channel lables
                            Object[] channelLabels = parseChannelLabels(tag, p);
                            if (channelLabels != null) {
                                // For example, tag "atv_custom_channel_label" with id "05" gives
                                // the key "atv_custom_channel_label_5", the form
                                // saveCustomChannelInfo reads. The id passes through Integer, so
                                // leading zeros are lost.
                                labelMap.put(tag + PREF_PREFIX_CONNECTOR + ((Integer) channelLabels[0]).intValue(),
                                        (String) channelLabels[1]);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                } // switch end
            }
        } catch (XmlPullParserException e) {
            Log.e(TAG, "External channel custom info parsing failed on parse exception!", e);
        } catch (IOException e) {
            Log.e(TAG, "External channel custom info parsing failed on IO error!", e);
        }

        if (mXmlReader != null) {
            try {
                mXmlReader.close();
            } catch (IOException e) {
            } finally {
                mXmlReader = null;
            }
        }

        return true;
    }

    /**
     * Returns null for a missing or empty data attribute, or when any item fails to parse. The
     * caller then leaves maskMap unchanged for that tag.
     */
    private ConfigValue parseChannelUserData(String tag, XmlPullParser p) {
        ConfigValue millCh = null;
        try {
            String valueStr = p.getAttributeValue(null, ATTR_DATA);
            if (valueStr != null && !valueStr.isEmpty()) {
                millCh = transChannelUserData(valueStr);
            }
        } catch (NumberFormatException e) {
            millCh = null;
            e.printStackTrace();
        }
        return millCh;
    }

    /**
     * Returns {id, label}. A missing or non-numeric id makes the Integer constructor throw
     * NumberFormatException, giving null, while a missing label is kept as null.
     */
    private Object[] parseChannelLabels(String tag, XmlPullParser p) {
        Object[] chLabel = new Object[2];
        try {
            chLabel[0] = new Integer(p.getAttributeValue(null, ATTR_ID));
            chLabel[1] = p.getAttributeValue(null, ATTR_LABEL);

            if (chLabel[0] == null && chLabel[1] == null) {
                chLabel = null;
            }
        } catch (NumberFormatException e) {
            chLabel = null;
            e.printStackTrace();
        }
        return chLabel;
    }

    /**
     * Joins the array with colons: {3, 7, 9} gives "3:7:9". An empty array gives the empty string,
     * which parseChannelUserData treats as no data when the file is read back.
     */
    private String transChannelUserData(ConfigValue ch) {
        int[] channelUserData = ch.getIntArrayValue();
        StringBuffer channelUserDataBuf = new StringBuffer("");
        if (channelUserData.length > 0) {
            for (int i = 0; i < channelUserData.length - 1; i++) {
                channelUserDataBuf.append(channelUserData[i]);
                channelUserDataBuf.append(PREF_ARRAY_ITEM_DELIMITER);
            }
            channelUserDataBuf.append(channelUserData[channelUserData.length - 1]);
        }
        return channelUserDataBuf.toString();
    }

    /**
     * Splits on colons and parses each part as a decimal int, so "3:7:9" gives {3, 7, 9}. Any part
     * that is not an integer, as in "3:x", is logged and makes the result null.
     */
    private ConfigValue transChannelUserData(String channelUserDataStr) {
        ConfigValue channelUserData = null;
        String[] arry = null;

        try {
            arry = channelUserDataStr.split(PREF_ARRAY_ITEM_DELIMITER);
            int[] int_array = new int[arry.length];

            for (int i = 0; i < arry.length; i++) {
                int_array[i] = Integer.parseInt(arry[i]);
            }

            channelUserData = new ConfigValue(int_array);
        } catch (NumberFormatException e) {
            Log.e(TAG, "transChannelUserData failed to parse ints: " + arry.toString(), e);
        }

        return channelUserData;
    }
}
