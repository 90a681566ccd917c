/*
 * Gives client code one object for a TV platform's system settings by binding six remote services
 * (system, configuration, factory, ATV, DTV, source) at construction and sending each public call
 * to one of them. Most toggles and readings are get/set pairs on numeric keys of the configuration
 * service, made through inherited helpers, while larger operations call the system service
 * directly. Each forwarding method returns a fixed fallback such as false, -1, 0, -10001 or null
 * when its service is not bound or the call throws RemoteException. A ServiceObserver registered
 * with the system service passes incoming events to per-type listener lists and to a single
 * sleep-timer listener. The hotel menu clone and load sequences use the source, ATV and DTV
 * services together and then flush storage with a sync process, and disconnect unregisters both
 * observers before the inherited teardown.
 */
package com.fenmevik.tv;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;

import com.fenmevik.tv.common.ConfigValue;
import com.fenmevik.tv.common.ISensorErrorStatusListener;
import com.fenmevik.tv.internal.BaseManager;
import com.fenmevik.tv.service.IAtvRemoteService;
import com.fenmevik.tv.service.IConfigurationRemoteService;
import com.fenmevik.tv.service.IConfigurationServiceObserver;
import com.fenmevik.tv.service.IDtvRemoteService;
import com.fenmevik.tv.service.IFactoryRemoteService;
import com.fenmevik.tv.service.ISourceRemoteService;
import com.fenmevik.tv.service.ISystemRemoteService;
import com.fenmevik.tv.service.ISystemServiceObserver;
import com.fenmevik.tv.system.I3dGlassStatusListener;
import com.fenmevik.tv.system.IDolbyVisionStatusListener;
import com.fenmevik.tv.system.IExternalCommandListener;
import com.fenmevik.tv.system.IExternalCommandListenerExternal;
import com.fenmevik.tv.system.IHdrStatusListener;
import com.fenmevik.tv.system.IHilinkListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds one proxy per bound service. Each proxy field is null until its connection callback runs
 * and becomes null again after a disconnect. The forwarding methods copy the field into a local
 * before checking it, so a disconnect between the check and the call cannot turn the reference
 * they use into null.
 */
public class SystemManager extends BaseManager {
    private static final String TAG = SystemManager.class.getSimpleName();
	/**
	 * Gates the verbose Log.d calls in most methods. The laser, ambient light and sound MCU
	 * methods ignore it and ask Log.isLoggable for this tag at DEBUG level instead.
	 */
	private static boolean DEBUG;
	
	/**
	 * Target of the inherited configuration get/set helpers that most toggles use.
	 * checkAllServicesBound tests it first through checkServiceBound, which can throw
	 * RemoteException.
	 */
	private IConfigurationRemoteService mConfigurationRemoteService;
	/**
	 * Used only by doUserMasterClear, which is the second step of doUserReset.
	 */
	private IFactoryRemoteService mFactoryRemoteService;
	private ISystemRemoteService mSystemRemoteService;
	
	/**
	 * The ATV, DTV and source proxies are used only by the hotel menu clone and load sequences and
	 * by checkAllServicesBound.
	 */
	private IAtvRemoteService mAtvRemoteService;
	private IDtvRemoteService mDtvRemoteService;
	private ISourceRemoteService mSourceRemoteService;
	/**
	 * Assigned at the end of the system service's connect callback and used only by
	 * setScreenShutdownState, which touches it after the system proxy passes checkServiceBound.
	 */
	private AudioManager mSystemAudioManager;
	
	/**
	 * Used by getMACAddress to reject any non-null string of another length. For example, a
	 * 12-character value becomes null.
	 */
	private static final int MAC_LENGTH = 17;
	
	// cached result of the first power-on check
    private static boolean firstPowerOn = false;
	// set to 1 once factory mode has been forced on the first power-on, -1 until then
	private static int firstEnterFacory   = -1;

	/**
	 * Kept as a field so that disconnect can unregister the same Binder object that was registered
	 * when the service connected.
	 */
	private ISystemServiceObserver mServiceObserver;
	private IConfigurationServiceObserver mConfigurationServiceObserver;
	/**
	 * A single slot rather than a list, so a new listener replaces the previous one and null stops
	 * the warning from being delivered.
	 */
	private OnSleepTimerExpirationWarningListener mOnSleepTimerExpirationWarningListener = null;

	/**
	 * Copy-on-write lists let ServiceObserver iterate on a binder thread while app code adds or
	 * removes listeners without a ConcurrentModificationException. Each loop sees a snapshot, so a
	 * listener removed during a dispatch can still receive that one event.
	 */
	private List<IExternalCommandListener> mOnReadFromExternalControlListeners = new CopyOnWriteArrayList<IExternalCommandListener>();
	private List<IExternalCommandListenerExternal> mOnReadFromExternalControlListenersExternal = new CopyOnWriteArrayList<IExternalCommandListenerExternal>();
	private List<IHilinkListener> mhilinkStatusListeners = new CopyOnWriteArrayList<IHilinkListener>();
	private List<I3dGlassStatusListener> m3dGlassStatusListeners = new CopyOnWriteArrayList<I3dGlassStatusListener>();
	private List<IDolbyVisionStatusListener> mDolbyVisionStatusListeners = new CopyOnWriteArrayList<IDolbyVisionStatusListener>();
	private List<IHdrStatusListener> mHdrStatusListeners = new CopyOnWriteArrayList<IHdrStatusListener>();
	private List<ISensorErrorStatusListener> mSensorErrorStatusListeners = new CopyOnWriteArrayList<ISensorErrorStatusListener>();
	
	/**
	 * Settings.System key that saveSportStatus writes as 1 or 0, kept next to the configuration
	 * key written by setSportMode.
	 */
	private static final String CURRENT_SPORT_STATUS = "current_sport_status";

	/**
	 * Starts six bindings in a fixed order: system, configuration, factory, ATV, DTV and source. A
	 * false return from createServiceBinding is only logged, so construction continues and the
	 * matching field stays null. Proxies are set later by the connection callbacks, so calls made
	 * right after construction can see unbound services and return their fallbacks.
	 */
	SystemManager(Context context) {
		super(context);
		
		if (!createServiceBinding(new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
		        // onServiceUnbound runs while the field still holds the old proxy. The field is
		        // cleared right after, so later calls take the unbound fallback path.
		        onServiceUnbound();
				mSystemRemoteService = null;
				if (DEBUG) {
					Log.d(TAG, "onServiceDisconnected... remote service: "
							+ mSystemRemoteService);
				}
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// The proxy is stored before the observer is registered and before onServiceBound,
				// so anything that onServiceBound sets off already sees the system service as
				// available.
				mSystemRemoteService = ISystemRemoteService.Stub
						.asInterface(service);

				if (DEBUG) {
					Log.d(TAG, "onServiceConnected... remote service: "
							+ mSystemRemoteService);
				}

				// A new observer is created on each connect. If registration throws, the failure
				// is logged and onServiceBound still runs, so the service counts as bound even
				// though no events will arrive.
				mServiceObserver = new ServiceObserver();

				try {
					mSystemRemoteService.registerObserver(mServiceObserver);
				} catch (RemoteException ex) {
					Log.e(TAG, "registerObserver failed!:", ex);
				}
				
				// The audio manager is fetched only after the system service first connects, so it
				// is null until then.
				onServiceBound();
				mSystemAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			}

		}, "com.fenmevik.tv.service", "com.fenmevik.tv.service.SystemService")) {
			Log.e(TAG, "Service binding (SystemService) FAILED.");
		}
		
		if (!createServiceBinding(new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
		        onServiceUnbound();
				mConfigurationRemoteService = null;
				if (DEBUG) {
					Log.d(TAG, "onServiceDisonnected... remote service: "
							+ mConfigurationRemoteService);
				}
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// asInterface yields null for a null binder, which is why the registration below
				// is guarded.
				mConfigurationRemoteService = IConfigurationRemoteService.Stub.asInterface(service);

				if (DEBUG) {
					Log.d(TAG, "onServiceConnected... remote service: "
							+ mConfigurationRemoteService);
				}
				
				mConfigurationServiceObserver = new ConfigurationServiceObserver();
				
				try {
					// When the proxy is null, no observer is registered, but onServiceBound is
					// still called after the try block.
					if (mConfigurationRemoteService != null) {
						mConfigurationRemoteService.registerObserver(mConfigurationServiceObserver);
						if (DEBUG) {
							Log.d(TAG, "RegisterObserver Finished.....");
						}
					}
				} catch (RemoteException ex) {
					Log.e(TAG, "registerObserver failed!:", ex);
				}
				
				onServiceBound();
			}

		}, "com.fenmevik.tv.service", "com.fenmevik.tv.service.ConfigurationService")) {
			Log.e(TAG, "Service binding (ConfigurationService) FAILED.");
		}
		
		if (!createServiceBinding(new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
		        onServiceUnbound();
				mFactoryRemoteService = null;
				if (DEBUG) {
					Log.d(TAG, "onServiceDisonnected... remote service: "
							+ mFactoryRemoteService);
				}
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// The factory connection registers no observer. It only stores the proxy for the
				// master clear.
				mFactoryRemoteService = IFactoryRemoteService.Stub
						.asInterface(service);

				if (DEBUG) {
					Log.d(TAG, "onServiceConnected... remote service: "
							+ mFactoryRemoteService);
				}
				
				onServiceBound();
			}

		}, "com.fenmevik.tv.service", "com.fenmevik.tv.service.FactoryService")) {
			Log.e(TAG, "Service binding FactoryService FAILED.");
		}

		//Atv
        if (!createServiceBinding(new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
                onServiceUnbound();
                mAtvRemoteService = null;
                if (DEBUG) {
                    Log.d(TAG, "onServiceDisonnected... remote service: "
                            + mAtvRemoteService);
                }
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Like the DTV and source connections below, this one only stores the proxy and
                // reports the binding. None of the three registers an observer.
                mAtvRemoteService = IAtvRemoteService.Stub
                        .asInterface(service);

                if (DEBUG) {
                    Log.d(TAG, "onServiceConnected... remote service: "
                            + mAtvRemoteService);
                }
                
                onServiceBound();
            }

        }, "com.fenmevik.tv.service", "com.fenmevik.tv.service.AtvService")) {
            Log.e(TAG, "Service binding AtvService FAILED.");
        }
        
        //Dtv
        if (!createServiceBinding(new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
                onServiceUnbound();
                mDtvRemoteService = null;
                if (DEBUG) {
                    Log.d(TAG, "onServiceDisonnected... remote service: "
                            + mDtvRemoteService);
                }
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mDtvRemoteService = IDtvRemoteService.Stub
                        .asInterface(service);

                if (DEBUG) {
                    Log.d(TAG, "onServiceConnected... remote service: "
                            + mDtvRemoteService);
                }
                
                onServiceBound();
            }

        }, "com.fenmevik.tv.service", "com.fenmevik.tv.service.DtvService")) {
            Log.e(TAG, "Service binding DtvService FAILED.");
        }
        
        //Source
        if (!createServiceBinding(new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
                onServiceUnbound();
                mSourceRemoteService = null;
                if (DEBUG) {
                    Log.d(TAG, "onServiceDisonnected... remote service: "
                            + mSourceRemoteService);
                }
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mSourceRemoteService = ISourceRemoteService.Stub
                        .asInterface(service);

                if (DEBUG) {
                    Log.d(TAG, "onServiceConnected... remote service: "
                            + mSourceRemoteService);
                }

                onServiceBound();
            }

        }, "com.fenmevik.tv.service", "com.fenmevik.tv.service.SourceService")) {
            Log.e(TAG, "Service binding SourceService FAILED.");
        }

	}

    /**
     * Only the configuration proxy goes through checkServiceBound. The other five are checked just
     * for non-null. A RemoteException from that check leaves configurationServiceBound false, so
     * the method returns false instead of throwing.
     */
    @Override
    protected boolean checkAllServicesBound() {
        boolean isAllBounds = false;
        boolean configurationServiceBound = false;
        try {
            configurationServiceBound = checkServiceBound(mConfigurationRemoteService);
        } catch (RemoteException e) {
            Log.e(TAG, "Exception occured checking ConfigurationRemoteService binding", e);
        }
        
        // The result is true only if all six conditions hold. For example, if the configuration
        // service is bound but the DTV proxy is still null, the result is false.
        isAllBounds = configurationServiceBound
                && (mSystemRemoteService != null)
                && (mFactoryRemoteService != null)
                && (mAtvRemoteService != null)
                && (mDtvRemoteService != null)
                && (mSourceRemoteService != null);
        
        return isAllBounds;
    }
    
    /**
     * Unregisters both observers before the inherited disconnect runs. Each step is skipped when
     * its proxy is already null, and a RemoteException is only logged, so the second unregister
     * and the super call still happen.
     */
    @Override
    public void disconnect() {
        if (mSystemRemoteService != null) {
            try {
                mSystemRemoteService.unregisterObserver(mServiceObserver);
            }
            catch (RemoteException ex) {
                Log.e(TAG, "unregisterObserver failed!:", ex);
            }
        }
        
        if (mConfigurationRemoteService != null) {
            try {
                mConfigurationRemoteService.unregisterObserver(mConfigurationServiceObserver);
            }
            catch (RemoteException ex) {
                Log.e(TAG, "unregisterObserver failed!:", ex);
            }
        }
        
        super.disconnect();
    }
	
	/**
	 * Send and receive OEM command via this interface. 
	 * 
	 * @param command the command to be executed in System service 
	 * @param response pass the response String array with length allocated.
	 * @return result code
	 */
    public final int oemCommandInterface(String command, String[] response) {
        // The caller must pass an array already sized for the reply. The remote side fills it, and
        // every slot is logged after the call, including any it left null.
        if (null == response) {
            throw new IllegalArgumentException("String[] for response must be initialized");
        }
        
        // A rejected command throws, like the null array above. Callers therefore see bad
        // arguments as exceptions and service problems as the -10001 code.
        if (!isOemCommandAllowed(command)) {
            throw new IllegalArgumentException("Command not permitted: " + command);
        }
        
        // Returned unchanged when the system service is not bound or the remote call throws, so
        // callers can tell it apart only from result codes the service itself never returns.
        int resultCode = -10001;
        try {
            ISystemRemoteService service = mSystemRemoteService;
            if (checkServiceBound(service)) {
                Log.d("OEM_CMD", " >> " + command);
                // The command and each response line are logged under their own tag, separate from
                // TAG, so the traffic can be filtered on its own.
                resultCode = service.oemCommandInterface(command, response);
                for (int i=0; i<response.length; i++) {
                    Log.d("OEM_CMD", " << " + response[i]);
                }
            }
            else {
                Log.e(TAG, "The SystemRemoteService for oemCommandInterface is null");
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Exception occured during oemCommandInterface execution", ex);
        }
        return resultCode;
    }

    /*
     * Bluemute Mode
     */
    public boolean setBlueMuteMode(boolean enabled) {
        // Sends the value to the inherited boolean setter on the configuration service. The getter
        // below reads the same key, as do the market and boot music pairs that follow.
        return setConfigurationBooleanValue(mConfigurationRemoteService, 0, 16777217, enabled);
    }
    
    public boolean isBlueMuteModeEnabled() {
        return getConfigurationBooleanValue(mConfigurationRemoteService, 0, 16777217);
    }
    
    /*
     * Market Mode
     */
    public boolean setMarketMode(boolean enabled) {
        return setConfigurationBooleanValue(mConfigurationRemoteService, 0, 16777221, enabled);
    }
    
    public boolean isMarketModeEnabled() {
        return getConfigurationBooleanValue(mConfigurationRemoteService, 0, 16777221);
    }
    
    /*
     * Boot MUSIC Mode
     */
    public boolean setBootMusicMode(boolean enabled) {
        return setConfigurationBooleanValue(mConfigurationRemoteService, 0, 16777218, enabled);
    }
    
    public boolean isBootMusicModeEnabled() {
        return getConfigurationBooleanValue(mConfigurationRemoteService, 0, 16777218);
    }
    
    
    /*
     * MEMC Module
     */
    public boolean setMEMCModule(boolean enabled) {
        // A property value of exactly "1" makes the method return false before any write. Any
        // other value lets the writes go ahead.
        String memcMode = SystemProperties.get("MEMC_MODE.Supported");
        if("1".equals(memcMode)) {
            Log.e(TAG, "not available method when MEMC_MODE.Supported = 1");
			return false;
        }
        Log.d(TAG, "Turn MEMC " + (enabled ? "ON" : "OFF"));
        // The result of the first key's write is ignored, and the method returns the result of the
        // second key, which is also the key isMEMCModuleEnabled reads. For example, if the first
        // write fails and the second succeeds, true is returned.
        setConfigurationBooleanValue(mConfigurationRemoteService, 0, 16777240, enabled);
        return setConfigurationBooleanValue(mConfigurationRemoteService, 0, 16777236, enabled);
    }
    
    public boolean isMEMCModuleEnabled() {
        return getConfigurationBooleanValue(mConfigurationRemoteService, 0, 16777236);
    }
	
	/**
	 * Goes to the system service rather than to a configuration key. Returns false both when the
	 * service is unbound and on a remote error.
	 */
	public boolean saveMemcMode(int memcMode) {
		try {
            ISystemRemoteService service = mSystemRemoteService;
            if (checkServiceBound(service)) {
                return service.saveMemcMode(memcMode);
            }
		} catch (RemoteException ex) {
			Log.e(TAG, "Remote Exception caught in saveMemcMode():", ex);
		}		
		return false;
	}

	/**
	 * -1 is the fallback when the service is unbound or the call fails. validate is passed through
	 * as given.
	 */
	public int loadMemcMode(boolean validate) {
        try {
            ISystemRemoteService service = mSystemRemoteService;
            if (checkServiceBound(service)) {
                return service.loadMemcMode(validate);
            } else {
                Log.e(TAG, "Remote service is not bound in loadMemcMode()");
            }
        }
        catch (RemoteException ex) {
            Log.e(TAG, "Remote Exception caught in loadMemcMode():", ex);
        }
		return -1;
	}
		
	/**
	 * false doubles as the answer when the service is unavailable, and isFactoryMode then treats
	 * the device as not on its first power-on.
	 */
	public boolean isFirstTimePowerOn() {
		try {
            IConfigurationRemoteService service = mConfigurationRemoteService;
            if (checkServiceBound(service)) {
                return service.isFirstTimePowerOn();
            } else {
                Log.e(TAG, "Remote service is not bound in isFirstTimePowerOn()");
            }
        }
        catch (RemoteException ex) {
            Log.e(TAG, "Remote Exception caught in isFirstTimePowerOn():", ex);
        }
		return false;
	}
	
	/**
	 * Reads from the configuration service's own method rather than a numeric key. Returns false
	 * when unbound or on a remote error.
	 */
	public boolean isOtaUpgradeSucceed() {
		try {
            IConfigurationRemoteService service = mConfigurationRemoteService;
            if (checkServiceBound(service)) {
                return service.isOtaUpgradeSucceed();
            } else {
                Log.e(TAG, "Remote service is not bound in isOtaUpgradeSucceed()");
            }
        }
        catch (RemoteException ex) {
            Log.e(TAG, "Remote Exception caught in isOtaUpgradeSucceed():", ex);
        }
		return false;
	}
	
	/**
	 * Getter and setter share one key. The setter logs every call, while the getter does not.
	 */
	public boolean isFirstTimeExperienceEnabled() {
		return getConfigurationBooleanValue(mConfigurationRemoteService, 0,
			16777239);
	}
	
	public boolean setFirstTimeExperience(boolean enable) {
		Log.d(TAG, "setFirstTimeExperience, enable=" + enable);
		return setConfigurationBooleanValue(mConfigurationRemoteService, 0,
			16777239, enable);
	}

	/**
	 * Static, so it works without any bound service. An IllegalArgumentException from the property
	 * lookup is logged and def is returned instead.
	 */
	public static String getSystemProperty(String key, String def) {
		String value = def;
		try {
			value = SystemProperties.get(key, def);
		} catch (IllegalArgumentException iae) {
			Log.e(TAG, " IllegalArgumentException when getting property: "+key);
		}

		return value;
	}

	/**
	 * While firstEnterFacory is -1, each call queries isFirstTimePowerOn again. The first true
	 * answer latches the static to 1 and reports factory mode without reading the key. For
	 * example, on a first boot the first call returns true, and later calls skip the query and
	 * return the key's value. If the answer is false the latch stays -1, so every later call
	 * repeats the remote query. Both statics are shared by all instances in the process.
	 */
	public boolean isFactoryMode() {
		if (-1 == firstEnterFacory) {
			firstPowerOn = isFirstTimePowerOn();
			if (firstPowerOn) {
				firstEnterFacory = 1;
				return true;
			}
		}
		return getConfigurationBooleanValue(mConfigurationRemoteService, 0, 16777226);
	}

	/**
	 * Reads a separate integer key. It is not tied to the factory mode boolean used by
	 * isFactoryMode.
	 */
	public int getToFacMode() {
		return getConfigurationIntValue(mConfigurationRemoteService, 0, 16777228);
	}
	
	/**
	 * A null reading is returned as null, while a non-null string is returned only when its length
	 * equals MAC_LENGTH.
	 */
	public String getMACAddress() {
		String macString = getConfigurationStringValue(mConfigurationRemoteService, 0, 16777230);
		if (DEBUG) {
			Log.d(TAG, "got MAC address: " + macString);
		}
		if (macString != null && macString.length() != MAC_LENGTH) {
			Log.e(TAG,"getMACAddress: length error,MAC address = " + macString+ " , len = " + macString.length());
			macString = null;
		}
		return macString;
	}
	
	/**
	 * The identity and version getters from here on read string keys from the configuration
	 * service. DEBUG only adds a log line and never changes the value.
	 */
	public String getProductName() {
		String proName = getConfigurationStringValue(mConfigurationRemoteService, 0, 16777223);
		if (DEBUG) {
			Log.d(TAG, "got product name:" + proName);
		}
		return proName;
	}
	
	public boolean is3DSupported() {
		return getConfigurationBooleanValue(mConfigurationRemoteService, 0, 16777235);
	}
	
	public String getSoftwareVersion() {
		String softVersion = getConfigurationStringValue(mConfigurationRemoteService, 0, 16777224);
		if (DEBUG) {
			Log.d(TAG, "got product name:" + softVersion);
		}
		return softVersion;
	}

	public String getTvScreenVersion() {
		String screenVersion = getConfigurationStringValue(mConfigurationRemoteService, 0, 16777274);
		if (DEBUG) {
			Log.d(TAG, "getTvScreenVersion:" + screenVersion);
		}
		return screenVersion;
	}

	public String getTvChipVersion() {
		String chipVersion = getConfigurationStringValue(mConfigurationRemoteService, 0, 16777275);
		if (DEBUG) {
			Log.d(TAG, "get4030DataVersion:" + chipVersion);
		}
		return chipVersion;
	}

	public String getTconVersion() {
		String tconVersion = getConfigurationStringValue(mConfigurationRemoteService, 0, 16777279);
		if (DEBUG) {
			Log.d(TAG, "getTconVersion:" + tconVersion);
		}
		return tconVersion;
	}

	public String getPanelFeatureCode() {
		String panelFeatureCode = getConfigurationStringValue(mConfigurationRemoteService, 0, 16777277);
		if (DEBUG) {
			Log.d(TAG, "getPanelFeatureCode:" + panelFeatureCode);
		}
		return panelFeatureCode;
	}

	public String getPLMNumber() {
		String plm = getConfigurationStringValue(mConfigurationRemoteService, 0, 16777225);
		if (DEBUG) {
			Log.d(TAG, "got product name:" + plm);
		}
		return plm;
	}

	/**
	 * Startup mode and logo here are configuration keys. setStartupLogoMode and
	 * setStartupAdvertMode further down are separate system-service calls with a -1 fallback.
	 */
	public int getStartupMode() {
		return getConfigurationIntValue(mConfigurationRemoteService, 0, 16777219);
	}

	public boolean setStartupMode(int starupMode) {
		return setConfigurationIntValue(mConfigurationRemoteService, 0, 16777219, starupMode);
	}

	public int getStartupLogo() {
		return getConfigurationIntValue(mConfigurationRemoteService, 0, 16777220);
	}

	public boolean setStartupLogo(int startupLogo) {
		return setConfigurationIntValue(mConfigurationRemoteService, 0, 16777220, startupLogo);
	}
	
	public String getMEMCSoftwareVersion() {
		String memcVer = getConfigurationStringValue(mConfigurationRemoteService, 0, 16777237);
		if (DEBUG) {
			Log.d(TAG, "MEMC software version:" + memcVer);
		}
		return memcVer;
	}
	
	/**
	 * The active and standby LED modes are stored under two different keys, so setting one does
	 * not change the other.
	 */
	public int getFrontPanelLedActiveMode(){
		return getConfigurationIntValue(mConfigurationRemoteService, 0, 16777241);
	}

	public boolean  setFrontPanelLedActiveMode(int mode){
		return setConfigurationIntValue(mConfigurationRemoteService, 0, 16777241,mode);
	}

	public int getFrontPanelLedStandbyMode(){
		return getConfigurationIntValue(mConfigurationRemoteService, 0, 16777242);
	}

	public boolean setFrontPanelLedStandbyMode(int mode){
		return setConfigurationIntValue(mConfigurationRemoteService, 0, 16777242,mode);
	}

	/**
	 * The setter and getter share one key, and the value is passed through unchanged.
	 */
	public boolean setBluetooth3dDelay(int delay){
		return setConfigurationIntValue(mConfigurationRemoteService, 0, 16777243,delay);
	}

	public int getBluetooth3dDelay(){
		return getConfigurationIntValue(mConfigurationRemoteService, 0, 16777243);
	}

	public boolean setForceUpgrade(boolean en){
		return setConfigurationBooleanValue(mConfigurationRemoteService, 0, 16777244, en);
	}
	
	/**
	 * Set the wait time of executing system shutdown behavior.
	 * @param screen the state value of screen shutdown
	 * @param mute the state value of mute
	 * @param second second of waiting time
	 * @return true:success, false:failed
	 */
	public boolean setScreenShutdownState(boolean screen, boolean mute, int second) {
		try {
			ISystemRemoteService service = mSystemRemoteService;
			if (checkServiceBound(service)) {
				// The local audio changes apply only when ro.vendor equals the checked string.
				// Otherwise the arguments go straight to the service. Master mute is set to the
				// inverse of mute, and the music stream is changed only when its current state
				// differs from that inverse. For example, mute=true with the stream muted unmutes
				// both.
				if("hisi".equals(SystemProperties.get("ro.vendor"))){
				mSystemAudioManager.setMasterMute(!mute,0);
				boolean isMuteNow = mSystemAudioManager.isStreamMute(AudioManager.STREAM_MUSIC);
				if(isMuteNow != (!mute)){
				    mSystemAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute?false:true);
				}
				}
				// The remote call receives the original screen, mute and second values, not the
				// inverted mute used for the local audio state.
				return service.setScreenShutdownState(screen, mute, second);
			}
		} catch (RemoteException ex) {
			Log.e(TAG, "Remote Exception caught in getLeftSleepTime():", ex);
		}
		return false;
	}
	
	public boolean setSleepTimerMode(boolean enable,int timeSeconds){
		// Negative seconds are rejected only when enabling. With enable=false the value reaches
		// the service unchecked, so for example (false, -5) is forwarded.
		if(enable){//check seconds is illegal or not
			if(timeSeconds<0){
				return false;
			}
		}
		try {
			ISystemRemoteService service = mSystemRemoteService;
			if (checkServiceBound(service)) {
				return service.setSleepTimerMode(enable,timeSeconds);
			}
		} catch (RemoteException ex) {
			Log.e(TAG, "Remote Exception caught in setSleepTimerMode():", ex);
		}
			
		return false;
	}
	
	/**
	 * Returns -1 when the service is unbound or the call throws. Otherwise it returns the
	 * service's value.
	 */
	public int getLeftTimeToSleepMode() {
		try {
			ISystemRemoteService service = mSystemRemoteService;
			if (checkServiceBound(service)) {
				return service.getLeftTimeToSleepMode();
			}
		} catch (RemoteException ex) {
			Log.e(TAG, "Remote Exception caught in getLeftSleepTime():", ex);
		}
		return -1;
	}

	/**
	 * false here means either that the timer is off or that the system service could not be
	 * reached.
	 */
	public boolean isSleepTimerModeEnabled() {
		try {
			ISystemRemoteService service = mSystemRemoteService;
			if (checkServiceBound(service)) {
				return service.isSleepTimerModeEnabled();
			}
		} catch (RemoteException ex) {
			Log.e(TAG, "Remote Exception caught in isSleepTimerModeEnabled():", ex);
		}
		return false;
	}
	
	public void setOnSleepTimerExpirationWarningListener(OnSleepTimerExpirationWarningListener onSleepTimerExpirationWarningListener) {
		mOnSleepTimerExpirationWarningListener = onSleepTimerExpirationWarningListener;
	}

	/**
	 * Array-valued keys go through the inherited int-array helper. The fan speeds and board
	 * temperatures come from two separate keys.
	 */
	public int[] getFansSpeed() {
		return getConfigurationIntArrayValue(mConfigurationRemoteService, 0, 16777289);
	}
	
	public int[] getBoardTemperature() {
		return getConfigurationIntArrayValue(mConfigurationRemoteService, 0, 16777290);
	}
	
    /**
     * Reset the system configuration
     * @return true is success, false is failed.
     */
	public boolean doUserReset() {
		// Uses &= so both steps always run. The master clear is attempted even when the
		// configuration reset failed, and the method returns true only if both succeeded. For
		// example, reset false and clear true gives false.
		boolean reseted = true;
		if (DEBUG) {
			Log.i(TAG, "doUserReset, setting user configuration with resetType=" + 3);
		}
		// Reset type 3 is passed unchanged to resetConfig. The debug line above logs the same
		// literal.
		reseted &= setUserConfiguration(3);
		reseted &= doUserMasterClear();
		return reseted;
	}
	
	/**
	 * Returns false when the service is unbound or throws. Otherwise it returns resetConfig's own
	 * answer.
	 */
	private boolean setUserConfiguration(int resetType) {
		Log.d(TAG, "setUserConfiguration RESET_TYPE: " + resetType);
		boolean result = false;
		
		try {
            IConfigurationRemoteService service = mConfigurationRemoteService;
            if (checkServiceBound(service)) {
                result = service.resetConfig(resetType);
            } else {
                Log.e(TAG, "The ConfigurationRemoteService object for resetConfig is null,");
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Exception occured on ConfigurationRemoteService resetConfig", ex);
        }
		
		return result;
	}
	
	private boolean doUserMasterClear() {
		try {
			if (DEBUG) {
				Log.d(TAG, "doUserMasterClear");
			}
			// Success here means that masterClear returned without a RemoteException. Any value
			// from the remote side is not inspected.
			IFactoryRemoteService service = mFactoryRemoteService;
			if (checkServiceBound(service)) {
				service.masterClear();
				return true;
			} else {
				Log.e(TAG, "The FactoryRemoteService object for masterClear is null,");
			}
		} catch (RemoteException ex) {
			Log.e(TAG, "Exception occured on FactoryRemoteService masterClear", ex);

		}
		return false;
	}
	
	/**
	 * Returns nothing, so an unbound service or a remote error shows up only in the log, or not at
	 * all when the service is unbound. updateBacklightDriver works the same way.
	 */
	public void updateFrc() {
		try {
			ISystemRemoteService service = mSystemRemoteService;
			if (checkServiceBound(service)) {
				service.updateFrc();
			}
		}
		catch (RemoteException ex) {
			Log.e(TAG, "RemoteException caught in updateFrc...", ex);			
		}
	}
	
	/**
	 * The FRC version and the backlight driver version are string keys, separate from the update
	 * calls that go to the system service.
	 */
	public String getFrcVersion() {
		return getConfigurationStringValue(mConfigurationRemoteService, 0, 16777246);
	}
	
	/*
	 * Upgrade a peripheral device through the SystemService
     * @param filePath the file path of upgrade BIN
     * @param PeripheralDeviceName device name
     * @param upgradeType upgrade type
     * @return  true is success, false is failed.
	 */
	public boolean upgradePeripheralDevice(String filePath, int PeripheralDeviceName, String upgradeType) {
		try {
			ISystemRemoteService service = mSystemRemoteService;
			if (checkServiceBound(service)) {
				return service.upgradePeripheralDevice(filePath, PeripheralDeviceName, upgradeType);
			} else {
				Log.e(TAG, "The SystemRemoteService object for upgradePeripheralDevice is null,");
			}
		}
		catch (RemoteException ex) {
			Log.e(TAG, "RemoteException caught in upgradePeripheralDevice...", ex);			
		}
		return false;
	}
	
	/**
	* @param PeripheralDeviceName
	* @return Mcu Version
	*/
	public String getPeripheralDeviceVersion(int PeripheralDeviceName){
		// Stays null when the service is unbound or throws, so callers must handle null as well as
		// an empty version.
		String mcuver = null;
		try {
			ISystemRemoteService service = mSystemRemoteService;
			if (checkServiceBound(service)) {
				mcuver = service.getPeripheralDeviceVersion(PeripheralDeviceName);
			} else {
				Log.e(TAG, "The SystemRemoteService object for getPeripheralDeviceVersion is null,");
			}
		}
		catch (RemoteException ex) {
			Log.e(TAG, "RemoteException caught in getPeripheralDeviceVersion...", ex);			
		}
		return mcuver;
	}
	
    public void updateBacklightDriver() {
        try {
            ISystemRemoteService service = mSystemRemoteService;
            if (checkServiceBound(service)) {
                service.updateBacklightDriver();
            }
        }
        catch (RemoteException ex) {
            Log.e(TAG, "RemoteException caught in updateBacklightDriver...", ex);           
        }
    }
    
    public String getBacklightDriverVersion() {
        return getConfigurationStringValue(mConfigurationRemoteService, 0, 16777247);
    }

    public int getLCMRunningStatus(){
		return getConfigurationIntValue(mConfigurationRemoteService, 0, 16777248);
    }

    /**
     * The STR mode flag is a configuration key, while setSTRAction further down is a separate
     * system-service call.
     */
    public boolean isSTRModeEnabled(){
        return getConfigurationBooleanValue(mConfigurationRemoteService, 0, 16777250);
    }

    public boolean setSTRMode(boolean enable){
        return setConfigurationBooleanValue(mConfigurationRemoteService, 0, 16777250, enable);
    }

    /**
     * The Wi-Fi wakeup getter and setter share one boolean key.
     */
    public boolean getWifiWakeupModeStatus(){
        return getConfigurationBooleanValue(mConfigurationRemoteService, 0, 16777249);
    }

    public boolean setWifiWakeupModeStatus(boolean enable){
        return setConfigurationBooleanValue(mConfigurationRemoteService, 0, 16777249, enable);
    }

    /**
     * Every add method refuses null and already-registered listeners with false. true means this
     * call added the listener.
     */
    public boolean addExternalCommandListener(IExternalCommandListener listener) {
		if (listener != null && !mOnReadFromExternalControlListeners.contains(listener)) {
			mOnReadFromExternalControlListeners.add(listener);
			return true;
		}
    	return false;
    }

	public boolean addExternalCommandListenerExternal(IExternalCommandListenerExternal listener) {
		if (listener != null && !mOnReadFromExternalControlListenersExternal.contains(listener)) {
			mOnReadFromExternalControlListenersExternal.add(listener);
			return true;
		}
    	return false;
    }
	
	/**
	 * Every remove method returns false for null or for a listener that is not registered, and
	 * true only when this call removed it.
	 */
	public boolean removeExternalCommandListener(IExternalCommandListener listener) {
		if (listener != null && mOnReadFromExternalControlListeners.contains(listener)) {
			mOnReadFromExternalControlListeners.remove(listener);
			return true;
		}
    	return false;
    }

	public boolean removeExternalCommandListenerExternal(IExternalCommandListenerExternal listener) {
		if (listener != null && mOnReadFromExternalControlListenersExternal.contains(listener)) {
			mOnReadFromExternalControlListenersExternal.remove(listener);
			return true;
		}
    	return false;
    }
		
	public boolean addHilinkListener(IHilinkListener listener) {
		if (listener != null && !mhilinkStatusListeners.contains(listener)) {
			mhilinkStatusListeners.add(listener);
			return true;
		}
    	return false;
    }

	public boolean removeHilinkListener(IHilinkListener listener) {
		if (listener != null && mhilinkStatusListeners.contains(listener)) {
			mhilinkStatusListeners.remove(listener);
			return true;
		}
    	return false;
    }

	public boolean add3dGlassStatusListener(I3dGlassStatusListener listener) {
		if (listener != null && !m3dGlassStatusListeners.contains(listener)) {
			m3dGlassStatusListeners.add(listener);
			return true;
		}
    	return false;
    }

	public boolean remove3dGlassStatusListener(I3dGlassStatusListener listener) {
		if (listener != null && m3dGlassStatusListeners.contains(listener)) {
			m3dGlassStatusListeners.remove(listener);
			return true;
		}
    	return false;
    }
	
	public boolean addDolbyVisionStatusListener(IDolbyVisionStatusListener listener) {
        if (listener != null && !mDolbyVisionStatusListeners.contains(listener)) {
			mDolbyVisionStatusListeners.add(listener);
			return true;
		}
    	return false;
    }

	public boolean removeDolbyVisionStatusListener(IDolbyVisionStatusListener listener) {
        if (listener != null && mDolbyVisionStatusListeners.contains(listener)) {
			mDolbyVisionStatusListeners.remove(listener);
			return true;
		}
    	return false;
    }
	
	public boolean addHdrStatusListener(IHdrStatusListener listener) {
        if (listener != null && !mHdrStatusListeners.contains(listener)) {
			mHdrStatusListeners.add(listener);
			return true;
		}
    	return false;	
	}
	
	public boolean removeHdrStatusListener(IHdrStatusListener listener) {
        if (listener != null && mHdrStatusListeners.contains(listener)) {
			mHdrStatusListeners.remove(listener);
			return true;
		}
    	return false;
    }
	
	public boolean addSensorErrorStatusListener(ISensorErrorStatusListener listener) {
        if (listener != null && !mSensorErrorStatusListeners.contains(listener)) {
			mSensorErrorStatusListeners.add(listener);
			return true;
		}
    	return false;
    }
	
	public boolean removeSensorErrorStatusListener(ISensorErrorStatusListener listener) {
        if (listener != null && mSensorErrorStatusListeners.contains(listener)) {
			mSensorErrorStatusListeners.remove(listener);
			return true;
		}
    	return false;
    }
	
	/**
	 * The external control methods all go to the system service, with false or -1 as the fallback
	 * when it is unbound or a call fails.
	 */
	public boolean getExternalControlStatus() {
        try {
            ISystemRemoteService service = mSystemRemoteService;
            if (checkServiceBound(service)) {
                return service.getExternalControlStatus();
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Exception caught in getExternalControlStatus():", ex);
        }
            
        return false;		
	}
	
	public boolean turnOffExternalControl() {
        try {
            ISystemRemoteService service = mSystemRemoteService;
            if (checkServiceBound(service)) {
                return service.turnOffExternalControl();
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Exception caught in turnOffExternalControl():", ex);
        }
            
        return false;
	}
	
	/**
	 * dataLength and data are forwarded as given. Nothing here compares dataLength with
	 * data.length.
	 */
	public boolean writeToExternalControl(int dataLength, byte[] data, int timeOut, int protocoltype) {
        try {
            ISystemRemoteService service = mSystemRemoteService;
            if (checkServiceBound(service)) {
                return service.writeToExternalControl(dataLength, data, timeOut, protocoltype);
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Exception caught in writeToExternalControl():", ex);
        }
            
        return false;
	}
	
	/**
	 * Overload that fixes the protocol type at 1 and otherwise behaves like the four-argument
	 * version.
	 */
	public boolean writeToExternalControl(int dataLength, byte[] data, int timeOut) {
		return writeToExternalControl(dataLength, data, timeOut, 1);
	}
	
	public boolean initExternalControl(int protocoltype) {
        try {
            ISystemRemoteService service = mSystemRemoteService;
            if (checkServiceBound(service)) {
                return service.initExternalControl(protocoltype);
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Exception caught in initExternalCommandControl():", ex);
        }
            
        return false;
	}
	
    /**
     * The exception is logged at debug level as a concatenated string without a stack trace,
     * unlike most methods in this class.
     */
    public boolean setExternalControlDeviceID(int DeviceID){
        try {
            ISystemRemoteService service = mSystemRemoteService;
            if (checkServiceBound(service)) {
                return service.setExternalControlDeviceID(DeviceID);
            }
        } catch (RemoteException ex) {
            Log.d(TAG ,"Exception caught in setExternalControlDeviceID():"+ex);
        }
            
        return false;
    }

    /**
     * Returns -1 when the service is unbound or throws.
     */
    public int getExternalControlDeviceID(){
        try {
            ISystemRemoteService service = mSystemRemoteService;
            if (checkServiceBound(service)) {
                return service.getExternalControlDeviceID();
            }
        } catch (RemoteException ex) {
            Log.d(TAG ,"Exception caught in getExternalControlDeviceID():"+ex);
        }
            
        return -1;
    }
    
    /**
     * Unlike most getters, this one logs its result on every call, whatever DEBUG is set to.
     */
    public int getStandbyTime(){
        int result = getConfigurationIntValue(mConfigurationRemoteService, 0, 16777252);
        Log.d(TAG, "getStandbyTime, result:" + result);
        return result;
    }

	/**
	 * The two MHL readings come from two different boolean keys, and key transmission goes through
	 * the system service below.
	 */
	public boolean mhlIsInputSourceReady(){
		boolean result = getConfigurationBooleanValue(mConfigurationRemoteService,0,16777253);
		if (DEBUG) Log.d(TAG,"mhlIsInputSourceReady called, result:"+result);
		return result;
	}

	public boolean getMhlStatus(){
		boolean result = getConfigurationBooleanValue(mConfigurationRemoteService,0,16777273);
		if (DEBUG) Log.d(TAG,"getMhlStatus called, result:"+result);
		return result;
	}

    public boolean mhlTransmitKeyValue(int keyValue,int devId, int funcId){
        try {
            ISystemRemoteService service = mSystemRemoteService;
            if (checkServiceBound(service)) {
                return service.mhlTransmitKeyValue(keyValue, devId, funcId);
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Exception caught in mhlTransmitKeyValue():", ex);
        }

        return false;
    }

	/**
	 * setHilinkStatus writes the same key that getHilinkStatus reads, while sendHilinkCommand
	 * writes a separate key.
	 */
	public int getHilinkStatus() {
		return getConfigurationIntValue(mConfigurationRemoteService, 0, 16777254);
	}

	public boolean setHilinkStatus(int status) {
		return setConfigurationIntValue(mConfigurationRemoteService, 0, 16777254, status);
	}

	public boolean sendHilinkCommand(int cmd) {
        return setConfigurationIntValue(mConfigurationRemoteService, 0, 16777272, cmd);
	}

	public boolean setSTRAction(int action){
        try {
            ISystemRemoteService service = mSystemRemoteService;
            if (checkServiceBound(service)) {
                return service.setSTRAction(action);
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Exception caught in initExternalCommandControl():", ex);
        }

        return false;
	}
	
	public boolean isOsdPlayStatus() {
		return getConfigurationBooleanValue(mConfigurationRemoteService, 0, 16777255);
	}
	
    /**
     * 8Points Geometric correction
     *
     * @param index point,value_x,value_y
     * @return
     */
    public boolean setEightPointsGeometricCorrection(int index, int value_x, int value_y) {
        // Stays false when the service is unbound, so false covers both an unbound service and a
        // rejected correction.
        boolean result = false;
        try {
            ISystemRemoteService service = mSystemRemoteService;
            if (checkServiceBound(service)) {
                result = service.setEightPointsGeometricCorrection(index, value_x, value_y);
            }
        } catch (RemoteException ex) {
            Log.e(TAG, Log.getStackTraceString(ex));
        }
        if (DEBUG) {
            Log.d(TAG, "parameters of setEightPointsGeometricCorrection: point = " + index
                    + ", direction = " + value_x + ", value = " + value_y +
                    ", result = " + result);
        }
        return result;
    }

    /**
     * 8Points Geometric correction
     *
     * @param index point,value_x
     * @return return value_y
     */
    public int getEightPointsGeometricCorrection(int index, int value_x) {
        // 0 is the fallback when the service is unbound or throws.
        int result = 0;
        try {
            ISystemRemoteService service = mSystemRemoteService;
            if (checkServiceBound(service)) {
                result = service.getEightPointsGeometricCorrection(index, value_x);
            }
        } catch (RemoteException ex) {
            Log.e(TAG, Log.getStackTraceString(ex));
        }
        if (DEBUG) {
            Log.d(TAG, "parameters of getEightPointsGeometricCorrection: point = " + index
                    + ", direction = " + value_x + ", result = " + result);
        }
        return result;
    }
	/**
	 * The ECO sensor status is read from its own configuration key.
	 */
	public int getECOSensorDeviceStatus(){
		return getConfigurationIntValue(mConfigurationRemoteService, 0, 16777257);
	}

	/**
	 * The LNB power setter and getter share one key.
	 */
	public boolean setLNBPower(int value){
		return setConfigurationIntValue(mConfigurationRemoteService,0, 16777256,value);
	}
	public int getLNBPower(){
		return getConfigurationIntValue(mConfigurationRemoteService, 0, 16777256);
	}


    public boolean setUARTDebugEnable(boolean enable){
        return setConfigurationBooleanValue(mConfigurationRemoteService, 0, 16777259, enable);
    }

    /**
     * The KTV mode setter and getter share one key.
     */
    public boolean setKtvModeEnable(boolean enable){
        return setConfigurationBooleanValue(mConfigurationRemoteService, 0, 16777276, enable);
    }
	public boolean getKtvModeStatus(){
		return getConfigurationBooleanValue(mConfigurationRemoteService, 0, 16777276);
	}

    /**
     * Writes a pattern number to a configuration key. There is no range check on this side.
     */
    public boolean setWhiteBalancePattern(int pattern){
        return setConfigurationIntValue(mConfigurationRemoteService, 0,
			16777270, pattern);

    }
    /**
     * The sub-device, device, start address, length and buffer are passed as given, without
     * comparing length with buffer.length.
     */
    public boolean writeDataToEeprom(int subDevice,int device,int startAddr,int length,int[] buffer){
        try {
            ISystemRemoteService service = mSystemRemoteService;
            if(checkServiceBound(service)){
               return service.writeDataToEeprom(subDevice,device,startAddr,length,buffer);
            }
        }catch(RemoteException ex){
            Log.e(TAG,"Exception caught in writeDataToEeprom():",ex);
        }
        return false;
    }
    /**
     * Returns null when the service is unbound or throws, so callers must check for null before
     * reading the array.
     */
    public int[] readDataFromEeprom(int subDevice,int device,int startAddr,int length){
        try{
            ISystemRemoteService service = mSystemRemoteService;
            if(checkServiceBound(service)){
                return service.readDataFromEeprom(subDevice,device,startAddr,length);
            }
        }catch(RemoteException ex){
            Log.e(TAG,"Exception caught in readDataFromEeprom():",ex);
        }
        return null;
    }
    /**
     * Returns null on failure, like the EEPROM read above.
     */
    public int[] getTVID(int subDevice,int moduleId){
        try{
            ISystemRemoteService service = mSystemRemoteService;
            if(checkServiceBound(service)){
                return service.getTVID(subDevice,moduleId);
            }
        }catch(RemoteException ex){
            Log.e(TAG,"Exception caught in getTVID():",ex);
        }
        return null;
    }
    
    /**
     * Returns 0 when the service is unbound or throws. The catch logs only a message, without the
     * exception.
     */
    public long getBuildTimeValue(){
		long buildTime=0;
		try {
			ISystemRemoteService service = mSystemRemoteService;
			if(checkServiceBound(service)) {
				buildTime = service.getBuildTimeValue();
			}
		} catch(RemoteException ex) {
			Log.e(TAG,"Exception caught in getBuildTimeValue()");
		}
        return buildTime;
    }

	/**
	 * The special market mode is a separate key from the market mode toggled near the top of the
	 * class.
	 */
	public boolean setSpecialMarketMode(boolean en) {
		return setConfigurationBooleanValue(mConfigurationRemoteService, 0, 16777278, en);
	}
	
	public boolean isSpecialMarketModeEnabled() {
		return getConfigurationBooleanValue(mConfigurationRemoteService, 0, 16777278);
	}

	/**
	 * Returns null when the service is unbound or on a remote error.
	 */
	public int[] getMicroDimming(){
        try{
            ISystemRemoteService service = mSystemRemoteService;
            if(checkServiceBound(service)){
                return service.getMicroDimming();
            }
        }catch(RemoteException ex){
            Log.e(TAG,"Exception caught in getMicroDimming():",ex);
        }
        return null;
	}

	public int getDolbyVisonStatus(){
		return getConfigurationIntValue(mConfigurationRemoteService, 0, 16777280);
	}
	
	/**
	 * The DMP mode setter and getter share one integer key.
	 */
	public boolean setDMPMode(int mode) {
		return setConfigurationIntValue(mConfigurationRemoteService, 0,
			16777281, mode);
	}
	
	public int getDMPMode() {
		return getConfigurationIntValue(mConfigurationRemoteService, 0,
			16777281);
	}

	/**
	 * The key write protect setter and getter share one boolean key. So do the OS environment and
	 * local dimming pairs that follow.
	 */
	public boolean setKeyWriteProtectMode(boolean en){
		return setConfigurationBooleanValue(mConfigurationRemoteService, 0,
			16777284,en);
	}
	
	public boolean isKeyWriteProtecEnabled(){
		return getConfigurationBooleanValue(mConfigurationRemoteService, 0,
			16777284);
	}
	
	public boolean setOsEvironmentMode(boolean en){
		return setConfigurationBooleanValue(mConfigurationRemoteService, 0,
			16777285,en);
	}
	
	public boolean isOsEvironmentModeEnabled(){
		return getConfigurationBooleanValue(mConfigurationRemoteService, 0,
			16777285);
	}

    public boolean setLocalDimmingSwitch(boolean en){
		return setConfigurationBooleanValue(mConfigurationRemoteService, 0,
			16777286,en);        
    }
    
    public boolean isLocalDimmingSwitchEnabled(){
		return getConfigurationBooleanValue(mConfigurationRemoteService, 0,
			16777286);
    }
    
    public boolean setNetworkPQTable(boolean en){
		return setConfigurationBooleanValue(mConfigurationRemoteService, 0,
			16777287,en);
    }
	
	public int setSystemParam(int mId,int mArraySize,int mSize,int[] mSendData){
		// -1 is returned both when the service is not bound and on a RemoteException. Otherwise
		// the remote's value is returned from inside the try.
		int mRet = -1;
		try{
			if(DEBUG) {
				Log.d(TAG,"setSystemParam type is "+ mId + "length is "+mArraySize+"valueCase"+ mSize);
			}		
            ISystemRemoteService service = mSystemRemoteService;
            if(checkServiceBound(service))	{
				mRet = service.setSystemParam( mId,mArraySize, mSize, mSendData);
			}
			else {
				Log.e(TAG, "mSystemRemoteService is not ready");
			}
			return mRet;
	    }
		catch (RemoteException ex) {
			Log.e(TAG, " setSystemParam error",ex);
		}	
	
		return -1;
	
		
	}

	public int[] getSystemParam(int mId, int mSize, int mValueCase){
		// A zero-filled array of mSize elements is the fallback when the service is unbound or
		// throws. A negative mSize throws NegativeArraySizeException here, before the try. When
		// the service is bound, the remote result replaces this array.
		int[] result = new int[mSize];
		try{
			if(DEBUG) {
				Log.d(TAG,"getSystemParam type is "+ mId + "length is "+mSize+"valueCase"+ mValueCase);
			}		
            ISystemRemoteService service = mSystemRemoteService;
            if(checkServiceBound(service))	{
				result = service.getSystemParam( mId, mSize, mValueCase);
			}
			else {
				Log.e(TAG, "mSystemRemoteService is not ready");
			}
			return result;
	    }
		catch (RemoteException ex) {
			Log.e(TAG, " getSystemParam error",ex);
		}	
	
		return result;
	}

	public int[] getLaserInitialStatus() {
		int[] result = getConfigurationIntArrayValue(mConfigurationRemoteService, 0, 
			16777293);
		// The element dump runs only when this tag is loggable at DEBUG level, independently of
		// the DEBUG field.
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			for(int i:result){
				Log.d(TAG, "getLaserInitialStatus, result[i] = "+i);
			}
		}
		return result;
	}

	public int[] getLaserCurrentStatus() {
		int[] result = getConfigurationIntArrayValue(mConfigurationRemoteService, 0,
			16777294);
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			for(int i:result){
				Log.d(TAG, "getLaserCurrentStatus, result[i] = "+i);
			}
		}
		return result;
	}

	/**
	 * The ambient light value and the laser error code are plain integer keys. Their logging
	 * depends on Log.isLoggable rather than DEBUG.
	 */
	public int getAmbientLightValue() {
		int result = getConfigurationIntValue(mConfigurationRemoteService, 0,
			16777303);
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, "getAmbientLightValue, result = "+result);
		}
		return result;
	}

	public int getLaserErrorCode() {
		int result = getConfigurationIntValue(mConfigurationRemoteService, 0,
			16777295);
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, "getLaserErrorCode, result = "+result);
		}
		return result;
	}

	public int setLaserEnable() {
		// -10001 is returned unchanged when the service is unbound or throws, the same code
		// oemCommandInterface uses. powerOffLaser follows the same pattern.
		int result = -10001;
		try {
			ISystemRemoteService service = mSystemRemoteService;
			if(checkServiceBound(service)) {
				result = service.setLaserEnable();
			}
		} catch(RemoteException ex) {
			Log.e(TAG,"Exception caught in setLaserEnable():",ex);
		}
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, "setLaserEnable, result = "+result);
		}
		return result;
	}

	public int powerOffLaser() {
		int result = -10001;
		try {
			ISystemRemoteService service = mSystemRemoteService;
			if(checkServiceBound(service)) {
				result = service.powerOffLaser();
			}
		} catch(RemoteException ex) {
			Log.e(TAG,"Exception caught in powerOffLaser():",ex);
		}
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, "powerOffLaser, result = "+result);
		}
		return result;
	}

	/**
	 * The laser error flag is a boolean key, separate from the integer error code read by
	 * getLaserErrorCode.
	 */
	public boolean getLaserErrorFlag() {
		boolean result = getConfigurationBooleanValue(mConfigurationRemoteService, 0,
			16777296);
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, "getLaserErrorFlag, result = "+result);
		}
		return result;
	}

	public int getLaserScreenCorrection() {
		int result = getConfigurationIntValue(mConfigurationRemoteService, 0,
			16777297);
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, "getLaserScreenCorrection, result = "+result);
		}
		return result;
	}

	/**
	 * The setter writes the same key that getLaserScreenCorrection reads and logs only when the
	 * tag is loggable at DEBUG.
	 */
	public boolean setLaserScreenCorrection(int correction) {
		boolean result = setConfigurationIntValue(mConfigurationRemoteService, 0,
			16777297, correction);
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, "setLaserScreenCorrection, result = "+result);
		}
		return result;
	}

	public String getFPGAVersion() {
		String result = getConfigurationStringValue(mConfigurationRemoteService, 0,
			16777299);
		if (DEBUG) {
			Log.d(TAG, "getFPGAVersion, str = "+result);
		}
		return result;
	}

	/**
	 * The temperature protection, ambient light switch, serial control switch and sensor enable
	 * settings are each a boolean key whose getter and setter share it.
	 */
	public boolean setTemperatureProtection(boolean enable) {
		boolean result = setConfigurationBooleanValue(mConfigurationRemoteService, 0,
			16777300, enable);
		return result;
	}

	public boolean getTemperatureProtection() {
		boolean result = getConfigurationBooleanValue(mConfigurationRemoteService, 0,
			16777300);
		return result;
	}

	public boolean getAmbientLightSwitch() {
		boolean result = getConfigurationBooleanValue(mConfigurationRemoteService, 0,
			16777301);
		return result;
	}

	public boolean setAmbientLightSwitch(boolean enable) {
		boolean result = setConfigurationBooleanValue(mConfigurationRemoteService, 0,
			16777301, enable);
		return result;
	}

    /**
     * Writes the given boolean to its key, so false is sent as well as true.
     */
    public boolean clearBootTime(boolean enable){
        boolean result = setConfigurationBooleanValue(mConfigurationRemoteService, 0,
			16777304, enable);
		return result;
    }

	public boolean getSerialControlSwitch() {
		boolean result = getConfigurationBooleanValue(mConfigurationRemoteService, 0,
			16777302);
		return result;
	}

	public boolean setSerialControlSwitch(boolean enable) {
		boolean result = setConfigurationBooleanValue(mConfigurationRemoteService, 0,
			16777302, enable);
		return result;
	}

	public boolean getSensorEnableStatus() {
		boolean result = getConfigurationBooleanValue(mConfigurationRemoteService, 0,
			16777306);
		return result;
	}

	public boolean setSensorEnable(boolean enable) {
		boolean result = setConfigurationBooleanValue(mConfigurationRemoteService, 0,
			16777306, enable);
		return result;
	}

	/**
	 * The user sensor value shares one key between its setter and getter. The lux reading below
	 * comes from a separate key.
	 */
	public boolean setSensorUserValue(int value) {
		boolean result = setConfigurationIntValue(mConfigurationRemoteService, 0,
			16777307, value);
		return result;
	}

	public int getSensorUserValue() {
		int result = getConfigurationIntValue(mConfigurationRemoteService, 0,
			16777307);
		return result;
	}

	public int getSensorLuxValue() {
		int result = getConfigurationIntValue(mConfigurationRemoteService, 0,
			16777308);
		return result;
	}

	/**
	 * The three MCU version strings come from three separate keys. Only the sound MCU version is
	 * logged.
	 */
	public String getMCUVersion() {
		String result = getConfigurationStringValue(mConfigurationRemoteService, 0,
			16777292);
		return result;
	}

	public String getDLPMCUVersion() {
		String result = getConfigurationStringValue(mConfigurationRemoteService, 0,
			16777291);
		return result;
	}

	public String getSoundMCUVersion() {
		String result = getConfigurationStringValue(mConfigurationRemoteService, 0,
			16777298);
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, "getSoundMCUVersion, str = "+result);
		}
		return result;
	}

	public boolean setWirelessMicMode(boolean enable){
		// Stored in a persist.sys system property rather than the configuration service, so no
		// bound service is needed.
		SystemProperties.set("persist.sys.wirelessmic", enable ? "true" : "false");
		// Returns true without checking whether the property write took effect.
		return true;
	}

	public boolean getWirelessMicMode(){
		// An unset property reads as false.
		return SystemProperties.getBoolean("persist.sys.wirelessmic", false);
	}
	
	public int getFilterChangeTime() {
		return getConfigurationIntValue(mConfigurationRemoteService, 0, 16777305);
	}
	
	/**
	 * Takes no argument and always writes 0 to the filter change key.
	 */
	public boolean setFilterChangeTime() {
		return setConfigurationIntValue(mConfigurationRemoteService, 0, 16777305, 0);
	}

	public boolean getSportModeStatus() {
		return getConfigurationBooleanValue(mConfigurationRemoteService, 0, 16777309);
	}
	
	public boolean setSportMode(boolean value) {
		// The Settings.System copy is written first and unconditionally, so it reflects value even
		// if the configuration write that follows fails.
		saveSportStatus(value);
		return setConfigurationBooleanValue(mConfigurationRemoteService, 0, 16777309, value);
	}
	
	/**
	 * The hotel switch, back panel, scan lock and menu settings below go to the system service.
	 * Setters fall back to false, and integer getters fall back to -1.
	 */
	public boolean setHotelModeSwitch(int value) {
		try {
			ISystemRemoteService service = mSystemRemoteService;
			if (checkServiceBound(service)) {
				return service.setHotelModeSwitch(value);
			}
		} catch (RemoteException ex) {
			Log.e(TAG, "Remote Exception caught in setHotelModeSwitch():", ex);
		}
			
		return false;
	}

	public int getHotelModeSwitchEnable() {
		try {
			ISystemRemoteService service = mSystemRemoteService;
			if (checkServiceBound(service)) {
				return service.getHotelModeSwitchEnable();
			}
		} catch (RemoteException ex) {
			Log.e(TAG, "Remote Exception caught in isHotelModeSwitchEnable():", ex);
		}
			
		return -1;
	}
	
	public boolean setTvBackpanel(int mode) {
		try {
			ISystemRemoteService service = mSystemRemoteService;
			if (checkServiceBound(service)) {
				return service.setTvBackpanel(mode);
			}
		} catch (RemoteException ex) {
			Log.e(TAG, "Remote Exception caught in setTvBackpanel():", ex);
		}
		return false;
	}
	
	public int getTvBackpanelEnable() {
		try {
			ISystemRemoteService service = mSystemRemoteService;
			if (checkServiceBound(service)) {
				return service.getTvBackpanelEnable();
			}
		} catch (RemoteException ex) {
			Log.e(TAG, "Remote Exception caught in getTvBackpanelEnable():", ex);
		}
		return -1;
	}
	
	public boolean setAutoScanLock(boolean value) {
		try {
			ISystemRemoteService service = mSystemRemoteService;
			if (checkServiceBound(service)) {
				return service.setAutoScanLock(value);
			}
		} catch (RemoteException ex) {
			Log.e(TAG, "Remote Exception caught in setTvBackpanel():", ex);
		}
		return false;
	}
	
	public boolean getAutoScanLockEnable() {
		try {
			ISystemRemoteService service = mSystemRemoteService;
			if (checkServiceBound(service)) {
				return service.getAutoScanLockEnable();
			}
		} catch (RemoteException ex) {
			Log.e(TAG, "Remote Exception caught in getTvBackpanelEnable():", ex);
		}
		return false;
	}
	
	/**
	 * Asks the system service to clone the hotel menu. It then saves the ATV and DTV channel lists
	 * while each input is selected, restores the original input and flushes storage with runSync.
	 */
	public boolean cloneHotelMenu() {
		try {
			ISystemRemoteService service = mSystemRemoteService;
			if (checkServiceBound(service)) {
				// Because of short-circuit evaluation, the clone is not requested when the source
				// proxy is unbound, and a false clone result skips all the channel work.
				if(checkServiceBound(mSourceRemoteService) && service.cloneHotelMenu()) {
					// The input is captured once, and both switch checks compare against this
					// original value. For example, starting at 300 the code switches to 257,
					// saves, switches to 513, saves and restores 300. Starting at 257 it saves,
					// switches to 513, saves and restores 257.
					int currentSource = mSourceRemoteService.getCurrentInputSource(); 
					if (checkServiceBound(mAtvRemoteService)) {
						if(currentSource != 257) {
						    mSourceRemoteService.setCurrentInputSource(257);
						    Log.d(TAG,"current source : " + mSourceRemoteService.getCurrentInputSource() + ",set atv source");
						} 
	                    // A failed save is only logged, and the sequence continues with the DTV
	                    // step.
	                    if (!mAtvRemoteService.saveChannelListToFile()) {
			                Log.d(TAG,"mAtvRemoteService.saveChannelListToFile() returns false");
						}
					}
					if (checkServiceBound(mDtvRemoteService)) {
						if(currentSource != 513) {
						    mSourceRemoteService.setCurrentInputSource(513);
						    Log.d(TAG,"current source : " + mSourceRemoteService.getCurrentInputSource() + ",set dtv source");
						} 
	                    if (!mDtvRemoteService.saveChannelListToFile()) {
			                Log.d(TAG,"mDtvRemoteService.saveChannelListToFile() returns false");
						}
					}
				    // The original input is restored even when one or both channel steps were
				    // skipped because their proxy was unbound.
				    mSourceRemoteService.setCurrentInputSource(currentSource);
		            // Returns true only when the sync process exits with 0. Any other exit falls
		            // through to return false.
		            if(runSync()) { //sync cache to flash
		                Log.d(TAG,"clone hotel menu sync sucess");
		                return true;
					}
				} else  {
					Log.d(TAG,"cloneHotelMenu() returns false");
				}
				
			}
		} catch(RemoteException ex) {
			Log.e(TAG,"Remote Exception caught in cloneHotelMenu():",ex);
		} catch (java.io.IOException ex) {
			Log.d(TAG, "sync Fail:  IOException:", ex);
		} catch (java.lang.InterruptedException ex) {
			Log.d(TAG, "sync Fail: InterruptedException:", ex);
    	}
		return false;
	}
	
	/**
	 * Follows the same steps as cloneHotelMenu, with channel loads in place of saves: the same
	 * guard, input switching to 257 and 513, restore and sync.
	 */
	public boolean loadHotelMenu() {
		try {
			ISystemRemoteService service = mSystemRemoteService;
			if (checkServiceBound(service)) {
				// As in the clone, the remote load is skipped when the source proxy is unbound,
				// and a false result skips the channel steps.
				if(checkServiceBound(mSourceRemoteService) && service.loadHotelMenu()) {
					int currentSource = mSourceRemoteService.getCurrentInputSource(); 
					if (checkServiceBound(mAtvRemoteService)) {
						if(currentSource != 257) {
						    mSourceRemoteService.setCurrentInputSource(257);
						    Log.d(TAG,"current source : " + mSourceRemoteService.getCurrentInputSource() + ",set atv source");
						} 
	                    if (!mAtvRemoteService.loadChannelListFromFile()) {
			                Log.d(TAG,"mAtvRemoteService.loadChannelListFromFile() returns false");
						}
					}
					if (checkServiceBound(mDtvRemoteService)) {
						if(currentSource != 513) {
						    mSourceRemoteService.setCurrentInputSource(513);
						    Log.d(TAG,"current source : " + mSourceRemoteService.getCurrentInputSource() + ",set dtv source");
						} 
	                    if (!mDtvRemoteService.loadChannelListFromFile()) {
			                Log.d(TAG,"mDtvRemoteService.loadChannelListFromFile() returns false");
						}
					}
				    // Restores the input captured before the loads, whichever inputs were selected
				    // in between.
				    mSourceRemoteService.setCurrentInputSource(currentSource);
		            if(runSync()) { //sync cache to flash
		                Log.d(TAG,"load hotel menu sync sucess");
		                return true;
					}
				} else  {
					Log.d(TAG,"loadHotelMenu() returns false");
				}
				
			}
		} catch(RemoteException ex) {
			Log.e(TAG,"Remote Exception caught in loadHotelMenu():",ex);
		} catch (java.io.IOException ex) {
			Log.d(TAG, "sync Fail:  IOException:", ex);
		} catch (java.lang.InterruptedException ex) {
			Log.d(TAG, "sync Fail: InterruptedException:", ex);
    	}
		return false;
	}

	/*
	 * Startup Logo Mode
	 */
    public int setStartupLogoMode(int type) {
        // Returns -1 when the service is unbound or throws. The advert and hotel home mode pairs
        // below use the same fallback.
        try {
            ISystemRemoteService service = mSystemRemoteService;
            if (checkServiceBound(service)) {
                return service.setStartupLogoMode(type);
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Remote Exception caught in setStartupLogoMode():", ex);
        }
        return -1;
    }
    
    public int getStartupLogoMode() {
        try {
            ISystemRemoteService service = mSystemRemoteService;
            if (checkServiceBound(service)) {
                return service.getStartupLogoMode();
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Remote Exception caught in getStartupLogoMode():", ex);
        }
        return -1;
    }
    
    /*
     * Startup Advert Mode
     */
    public int setStartupAdvertMode(int type) {
        try {
            ISystemRemoteService service = mSystemRemoteService;
            if (checkServiceBound(service)) {
                return service.setStartupAdvertMode(type);
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Remote Exception caught in setStartupAdvertMode():", ex);
        }
        return -1;
    }
    
    public int getStartupAdvertMode() {
        try {
            ISystemRemoteService service = mSystemRemoteService;
            if (checkServiceBound(service)) {
                return service.getStartupAdvertMode();
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Remote Exception caught in getStartupAdvertMode():", ex);
        }
        return -1;
    }
    
    /*
     * Hotel Home Mode
     */
    public int setHotelHomeMode(int type) {
        try {
            ISystemRemoteService service = mSystemRemoteService;
            if (checkServiceBound(service)) {
                return service.setHotelHomeMode(type);
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Remote Exception caught in setHotelHomeMode():", ex);
        }
        return -1;
    }
    
    public int getHotelHomeMode() {
        try {
            ISystemRemoteService service = mSystemRemoteService;
            if (checkServiceBound(service)) {
                return service.getHotelHomeMode();
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Remote Exception caught in getHotelHomeMode():", ex);
        }
        return -1;
    }
    
    /*
     * Serial Control Mode
     */
    public boolean setSerialControlMode(int type) {
        // The setter falls back to false and the getter to -1, a pattern repeated by the menu lock
        // and AC switch pairs.
        try {
            ISystemRemoteService service = mSystemRemoteService;
            if (checkServiceBound(service)) {
                return service.setSerialControlMode(type);
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Remote Exception caught in setSerialControlMode():", ex);
        }
        return false;
    }
    
    public int getSerialControlMode() {
        try {
            ISystemRemoteService service = mSystemRemoteService;
            if (checkServiceBound(service)) {
                return service.getSerialControlMode();
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Remote Exception caught in getSerialControlMode():", ex);
        }
        return -1;
    }
    
    /*
     * Hotel Setting Menu Lock State
     */
    public boolean setSettingsMenuLocked(int state) {
        try {
            ISystemRemoteService service = mSystemRemoteService;
            if (checkServiceBound(service)) {
                return service.setSettingsMenuLocked(state);
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Remote Exception caught in setSettingsMenuLocked():", ex);
        }
        return false;
    }
    
    public int getSettingsMenuLocked() {
        try {
            ISystemRemoteService service = mSystemRemoteService;
            if (checkServiceBound(service)) {
                return service.getSettingsMenuLocked();
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Remote Exception caught in getSettingsMenuLocked():", ex);
        }
        return -1;
    }
    
    /*
     * Hotel AC Switch Mode
     */
    public boolean setACSwitchMode(int type) {
        try {
            ISystemRemoteService service = mSystemRemoteService;
            if (checkServiceBound(service)) {
                return service.setACSwitchMode(type);
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Remote Exception caught in setACSwitchMode():", ex);
        }
        return false;
    }
    
    public int getACSwitchMode() {
        try {
            ISystemRemoteService service = mSystemRemoteService;
            if (checkServiceBound(service)) {
                return service.getACSwitchMode();
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Remote Exception caught in getACSwitchMode():", ex);
        }
        return -1;
    }

	/**
	 * Returns null when the service is unbound or on a remote error.
	 */
	public String getStorageVolumePath() {
		try {
			ISystemRemoteService service = mSystemRemoteService;
			if (checkServiceBound(service)) {
				return service.getStorageVolumePath();
			}
		} catch (RemoteException ex) {
			Log.e(TAG, "Remote Exception caught in getStorageVolumePath():", ex);
		}

		return null;
	}

	private void saveSportStatus(boolean status) {
		// Skipped when there is no context. Otherwise true is stored as 1 and false as 0.
		if (mContext != null) {
			Log.d(TAG, "change sport status: " + status);
			Settings.System.putInt(mContext.getContentResolver(), CURRENT_SPORT_STATUS, status ? 1 : 0);
		}
	}

	/**
	 * The smart mode getter and setter share one boolean key. The program type is written to a
	 * separate integer key.
	 */
	public boolean getSmartModeStatus() {
		return getConfigurationBooleanValue(mConfigurationRemoteService, 0, 16777312);
	}

	public boolean setSmartModeStatus(boolean value){
		return setConfigurationBooleanValue(mConfigurationRemoteService, 0, 16777312, value);
	}

	public boolean setCurrentProgramType(int value){
		return setConfigurationIntValue(mConfigurationRemoteService,0,16777313,value);
	}

    private boolean isOemCommandAllowed(String command) {
        // every command is currently permitted
        return true;
    }

    private static boolean runSync() throws java.io.IOException, InterruptedException {
        // Runs the sync command as a child process and blocks until it exits. exec can throw
        // IOException and waitFor can throw InterruptedException, and both go to the caller.
        Process process = Runtime.getRuntime().exec("sync");
        try {
            return process.waitFor() == 0;
        } finally {
            // Runs in finally so that the process is released even when waitFor is interrupted.
            process.destroy();
        }
    }
    
    
    /**
     * Binder stub registered with the system service. Its methods run on binder threads, so
     * listeners are called off the main thread. Each event loops over its own list, and an empty
     * list drops the event.
     */
    private class ServiceObserver extends ISystemServiceObserver.Stub {

		@Override
		public void onSleepTimerExpirationWarning() {
			// Reads the single listener slot and passes this manager to it. When the slot is null,
			// the warning is dropped.
			if (mOnSleepTimerExpirationWarningListener != null) {
				mOnSleepTimerExpirationWarningListener.onSleepTimerExpirationWarning(SystemManager.this);
			}
		}

		@Override
        public void onReadFromExternalControl(int type, ConfigValue configValue, int commandType) {
			// Plain listeners get the type and value, and the extended listeners then also get
			// commandType. A listener that throws ends the dispatch for the listeners after it.
			for (IExternalCommandListener listener : mOnReadFromExternalControlListeners) {
				listener.onReadFromExternalControl(type, configValue);
			}
			for (IExternalCommandListenerExternal listener : mOnReadFromExternalControlListenersExternal) {
				listener.onReadFromExternalControl(type, configValue, commandType);
			}
		}

		@Override
        public void onHilinkStatus(int status) {
			// Status events for hilink, 3D glasses, Dolby Vision, HDR and sensor errors are each
			// forwarded unchanged to their own list.
			for (IHilinkListener listener : mhilinkStatusListeners) {
				listener.onHilinkStatus(status);
			}
		}

        @Override
        public void on3dGlassStatus(int status) {
			for (I3dGlassStatusListener listener : m3dGlassStatusListeners) {
				listener.on3dGlassStatus(status);
			}
		}

		@Override
		public void onDolbyVisionStatus(int status) {
			for (IDolbyVisionStatusListener listener : mDolbyVisionStatusListeners) {
				listener.onDolbyVisionStatus(status);
			}
		}

		@Override
		public void onHdrStatusNotify(int status) {
			for (IHdrStatusListener listener : mHdrStatusListeners) {
				listener.onHdrStatusNotify(status);
			}
		}
		
		@Override
		public void onSensorErrorStatus(int status) {
			// This is the only event logged before dispatch, and it is logged whatever DEBUG is
			// set to.
			Log.d(TAG,"onSensorErrorStatus get status:"+status);
			for (ISensorErrorStatusListener listener : mSensorErrorStatusListeners) {
				listener.onSensorErrorStatus(status);
			}
		}
		
	}
    
    /**
     * Listener for Sleep Timer Expiration Warning, triggered before the Sleep Timer expires.
     */
    public interface OnSleepTimerExpirationWarningListener {
    	
    	/**
    	 * Callback function when Sleep Timer is about to expire
    	 * @param systemManager the instance of SystemManager
    	 */
		public void onSleepTimerExpirationWarning(SystemManager systemManager);
    	
    }

}
