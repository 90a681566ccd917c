/*
 * Hands out hardware manager objects per Android context, caching each one and building a new one
 * when the cached instance reports it is no longer connected. One process-wide TvManager keeps a
 * WeakHashMap from Context to ManagerHolder, and every public getter goes through getHolder, which
 * creates the holder for a context on first use. Each holder keeps one field per manager kind and
 * synchronizes on itself, while lookups in the map lock on the map. Disconnect notifications, from
 * the static managerWasDisconnected or from disconnectAll, clear the matching field. Once a holder
 * has no managers left it removes its own map entry, so the next request starts a fresh holder.
 */
package com.fenmevik.tv;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * <p>TvManager hides the complexities of obtaining, sharing and maintaining hardware management connections.
 * 
 * <p>It presents a pattern where managers are obtained rather than constructed, and instances will be reused as 
 * long as they remain connected.
 * 
 * <p>Each manager instance is tied to a context.
 * 
 */
public final class TvManager {

    private static final String TAG = "TvManager";
    private static final boolean DEBUG = false;
	private static final boolean DEBUG_DOUBLE_DISCONNECT = false;

    /**
     * The JVM creates the single TvManager when this nested class is first initialized, normally
     * through getInstance, and class initialization is thread-safe without explicit locking.
     */
    static class SingletonHolder {
        static TvManager instance = new TvManager();
    }

    static public TvManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Keys are held weakly, so an entry goes away once its Context is no longer strongly reachable
     * elsewhere; getHolder, disconnectAll and the static managerWasDisconnected all lock on this
     * map.
     */
    private final WeakHashMap<Context, ManagerHolder> mManagerHolders;

    private TvManager() {
        mManagerHolders = new WeakHashMap<Context, ManagerHolder>();
    }

    /**
     * Per-context cache of up to twelve managers; its methods synchronize on the holder, so
     * getters and disconnect handling on one holder never interleave.
     */
    static class ManagerHolder {

        /**
         * The context is held weakly because map values are strongly reachable from the map, and a
         * strong reference here would keep the key alive so the entry could never be dropped.
         */
        private final WeakReference<Context> mContextRef;

        private AtvManager mAtvManager;
        private AudioManager mAudioManager;
        private DtvManager mDtvManager;
        private PictureManager mPictureManager;
        private SourceManager mSourceManager;
        private SystemManager mSystemManager;
        private CiManager mCiManager;
        private AccessoryManager mAccessoryManager;
        private CamManager mCamManager;
        private ResourceManager mResourceManager;
        private CasManager mCasManager;
        private PvrManager mPvrManager;

        public ManagerHolder(Context context) {
            mContextRef = new WeakReference<Context>(context);
        }

        /**
         * Same rule for every getter below except getResourceManager: a missing or
         * no-longer-connected manager is replaced by a new one built with the current context,
         * which is null once that context has been collected.
         */
        synchronized public AtvManager getAtvManager() {
        	if ((mAtvManager == null) || !mAtvManager.isConnected()) {
        		mAtvManager = new AtvManager(mContextRef.get());
        	}
        	return mAtvManager;
        }

        synchronized public DtvManager getDtvManager() {
        	if ((mDtvManager == null) || !mDtvManager.isConnected()) {
        		mDtvManager = new DtvManager(mContextRef.get());
        	}
        	return mDtvManager;
        }

        synchronized public AudioManager getAudioManager() {
        	if ((mAudioManager == null) || !mAudioManager.isConnected()) {
        		mAudioManager = new AudioManager(mContextRef.get());
        	}
        	return mAudioManager;
        }

        synchronized public PictureManager getPictureManager() {
        	if ((mPictureManager == null) || !mPictureManager.isConnected()) {
        		mPictureManager = new PictureManager(mContextRef.get());
        	}
        	return mPictureManager;
        }

        synchronized public SourceManager getSourceManager() {
        	if ((mSourceManager == null) || !mSourceManager.isConnected()) {
        		mSourceManager = new SourceManager(mContextRef.get());
        	}
        	return mSourceManager;
        }
        
        synchronized public SystemManager getSystemManager() {
        	if ((mSystemManager == null) || !mSystemManager.isConnected()) {
        		mSystemManager = new SystemManager(mContextRef.get());
        	}
        	return mSystemManager;
        }
        synchronized public CiManager getCiManager() {
        	if ((mCiManager == null) || !mCiManager.isConnected()) {
        		mCiManager = new CiManager(mContextRef.get());
        	}
        	return mCiManager;
        }
        synchronized public CamManager getCamManager() {
        	if ((mCamManager == null) || !mCamManager.isConnected()) {
        		mCamManager = new CamManager(mContextRef.get());
        	}
        	return mCamManager;
        }
        synchronized public CasManager getCasManager() {
            if ((mCasManager == null) || !mCasManager.isConnected()) {
                mCasManager = new CasManager(mContextRef.get());
            }
            return mCasManager;
        }
        synchronized public PvrManager getPvrManager() {
            if ((mPvrManager == null) || !mPvrManager.isConnected()) {
                mPvrManager = new PvrManager(mContextRef.get());
            }
            return mPvrManager;
        }
        /**
         * Unlike the other getters, this one takes the instance from ResourceManager.getInstance
         * and keeps it until it is cleared, with no isConnected check.
         */
        synchronized public ResourceManager getResourceManager() {
			if (mResourceManager == null) {
				mResourceManager = ResourceManager.getInstance(mContextRef.get());
			}
			return mResourceManager;
        }
        synchronized public AccessoryManager getAccessoryManager() {
        	if ((mAccessoryManager == null) || !mAccessoryManager.isConnected()) {
        		mAccessoryManager = new AccessoryManager(mContextRef.get());
        	}
        	return mAccessoryManager;
        }
        
        /**
         * Compares by identity across all twelve fields, so passing null returns true whenever any
         * field is still unset.
         */
        synchronized public boolean holdsManager(Object manager) {
            return (mAtvManager == manager)
                    || (mDtvManager == manager)
                    || (mAudioManager == manager)
                    || (mPictureManager == manager)
                    || (mSourceManager == manager)
                    || (mSystemManager == manager)
					|| (mCiManager == manager)
					|| (mAccessoryManager == manager)
					|| (mCamManager == manager)
                    || (mPvrManager == manager)
                    || (mCasManager == manager)
					|| (mResourceManager == manager);
        }

        /**
         * Nulls only the first field identical to the manager, in this order; an unknown manager
         * changes no field but still reaches the emptiness check below.
         */
        synchronized public void managerWasDisconnected(Object manager) {
            if (mAtvManager == manager) {
                mAtvManager = null;
            } else if (mDtvManager == manager) {
                mDtvManager = null;
            } else if (mAudioManager == manager) {
                mAudioManager = null;
            } else if (mPictureManager == manager) {
                mPictureManager = null;
            } else if (mSourceManager == manager) {
                mSourceManager = null;
            } else if (mSystemManager == manager) {
                mSystemManager = null;
            } else if (mCiManager == manager) {
                    mCiManager = null;
            } else if (mCamManager == manager) {
                    mCamManager = null;
            } else if (mPvrManager == manager) {
                    mPvrManager = null;
            } else if (mCasManager == manager) {
                    mCasManager = null;
             } else if (mResourceManager == manager) {
                	mResourceManager = null;
            } else if (mAccessoryManager == manager) {
            	mAccessoryManager = null;
            }
            // When every field is null the holder drops its own map entry, so the next getHolder
            // call for this context builds a new holder; if the context was already collected, the
            // WeakHashMap purges that entry by itself.
            if ((mAtvManager == null)
                    && (mDtvManager == null)
                    && (mAudioManager == null)
                    && (mPictureManager == null)
                    && (mSourceManager == null)                    
                    && (mSystemManager == null)
					&& (mCiManager == null)
					&& (mCamManager == null)
                    && (mPvrManager == null)
                    && (mCasManager == null)
					&& (mAccessoryManager == null)
					&& (mResourceManager == null))
            	{
		            Context context = mContextRef.get();
		            if (context != null) {
						TvManager.getInstance().mManagerHolders.remove(context);
		            }
	        }
        }
        
        /**
         * Disconnects each held manager and then clears it through managerWasDisconnected, and the
         * call that clears the last remaining field also removes this holder from the map; these
         * nested calls re-enter this holder's own lock, which Java monitors allow.
         */
        synchronized public void disconnectAll() {
            Context context = mContextRef.get();
            if (mAtvManager != null) {
            	mAtvManager.disconnect();
            	managerWasDisconnected(mAtvManager);
            }
            if (mDtvManager != null) {
            	mDtvManager.disconnect();
            	managerWasDisconnected(mDtvManager);
            }
            if (mAudioManager != null) {
            	mAudioManager.disconnect();
            	managerWasDisconnected(mAudioManager);
            }
            if (mPictureManager != null) {
            	mPictureManager.disconnect();
            	managerWasDisconnected(mPictureManager);
            }
            if (mSourceManager != null) {
            	mSourceManager.disconnect();
            	managerWasDisconnected(mSourceManager);
            }
            if (mSystemManager != null) {
            	mSystemManager.disconnect();
            	managerWasDisconnected(mSystemManager);
            }
			if (mCiManager != null) {
				mCiManager.disconnect();
				managerWasDisconnected(mCiManager);
			}
			if (mCamManager != null) {
				mCamManager.disconnect();
				managerWasDisconnected(mCamManager);
			}
            if (mPvrManager != null) {
                mPvrManager.disconnect();
                managerWasDisconnected(mPvrManager);
            }
            if (mCasManager != null) {
                mCasManager.disconnect();
                managerWasDisconnected(mCasManager);
            }
			// The ResourceManager is only cleared from the holder here, with no disconnect call on
			// it.
			if (mResourceManager != null) {
				managerWasDisconnected(mResourceManager);
			}
			if (mAccessoryManager != null) {
				mAccessoryManager.disconnect();
				managerWasDisconnected(mAccessoryManager);
			}
        }
    }
    
    /**
     * Clears the given manager from the {@link ManagerHolder} that holds it,
     * if any. The holder is removed once none of its managers remain.
     * 
     * There is no harm in passing a manager instance which may or may not exist
     * in this singleton instance. Unlike {@link #disconnectAll(Context)}, other
     * managers are not disconnected.
     *  
     * @param manager
     */
    public static void managerWasDisconnected(Object manager) {
        // Linear search for the first holder that holds this exact instance; the loop breaks
        // before that holder is notified, because notifying it may remove it from the map, and the
        // map must not change while its iterator is still being used.
        ManagerHolder foundHolder = null;
        synchronized (TvManager.getInstance().mManagerHolders) {
            for (ManagerHolder holder : getInstance().mManagerHolders.values()) {
                if (holder.holdsManager(manager)) {
                    foundHolder = holder;
                    break;
                }
            }
            if (foundHolder != null) {
                foundHolder.managerWasDisconnected(manager);
            }
        }
    }

    /**
     * Each public getter delegates to the holder for the given context, so callers passing the
     * same context share the same managers.
     */
    public AtvManager getAtvManager(Context context) {
        return getHolder(context).getAtvManager();
    }

    public DtvManager getDtvManager(Context context) {
        return getHolder(context).getDtvManager();
    }

    public AudioManager getAudioManager(Context context) {
        return getHolder(context).getAudioManager();
    }

    public PictureManager getPictureManager(Context context) {
        return getHolder(context).getPictureManager();
    }

    public SourceManager getSourceManager(Context context) {
        return getHolder(context).getSourceManager();
    }

    public SystemManager getSystemManager(Context context) {
        return getHolder(context).getSystemManager();
    }

	public CiManager getCiManager(Context context){
		return getHolder(context).getCiManager();
	}

	public CamManager getCamManager(Context context){
		return getHolder(context).getCamManager();
	}

    public ResourceManager getResourceManager(Context context){
        return getHolder(context).getResourceManager();
    }

    public AccessoryManager getAccessoryManager(Context context){
        return getHolder(context).getAccessoryManager();
    }
	public CasManager getCasManager(Context context){
		return getHolder(context).getCasManager();
	}
	public PvrManager getPvrManager(Context context){
		return getHolder(context).getPvrManager();
	}
    /**
     * Stores a new holder the first time a context is seen and returns that same holder
     * afterwards, until it removes itself or its key is collected; holding the map lock stops two
     * threads from each creating a holder for one context.
     */
    private ManagerHolder getHolder(Context context) {
        synchronized (mManagerHolders) {
            ManagerHolder holder = mManagerHolders.get(context);
            if (holder == null) {
                holder = new ManagerHolder(context);
                mManagerHolders.put(context, holder);
            }
            return holder;
        }
    }
    
    /**
     * Calls {@link ManagerHolder#disconnectAll()} on the matching
     * {@link ManagerHolder} stored in this instance.
     */
    public void disconnectAll(Context context) {
        // TvManager is a singleton, so this lock is on the same map object as mManagerHolders, and
        // no holder can be looked up or created while this context's managers are being
        // disconnected; an unknown context does nothing.
        ManagerHolder foundHolder = null;
        synchronized (TvManager.getInstance().mManagerHolders) {
            foundHolder = mManagerHolders.get(context);
            if (foundHolder != null) {
                foundHolder.disconnectAll();
            }
        }
    }

}
