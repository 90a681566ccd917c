/*
 * Forwards audio device events from the audio manager to the owning service's event handler,
 * logging each one first. Each callback reads service.eventHandler when the event arrives, so a
 * handler set or cleared later on the service applies to the next event. With no handler set, the
 * event is only logged.
 */
package com.zalmevik.zalnovia.android.kit;

import androidx.annotation.Nullable;

import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.zalnovia.android.kit.engine.device.HiCloudAudioManager;

            class HiCloudAudioEvents implements HiCloudAudioManager.AudioManagerEvents {
                final HiCloudService service;

                HiCloudAudioEvents(HiCloudService service) {
                    this.service = service;
                }

                /**
                 * Callback fired once audio device is changed or list of available audio devices changed.
                 */
                @Override
                public void onAudioDeviceChanged(HiCloudRTCBase.AudioDeviceEx audioDevice) {
                    HiCloudLog.d("HiCloudService", "onAudioManagerDevicesChanged: " + audioDevice);
                    if (service.eventHandler != null)
                        service.eventHandler.onAudioDeviceChanged(audioDevice);
                }

                @Override
                public void onAudioDeviceDisconnected(HiCloudRTCBase.AudioDevice preDevice,
                                                      @Nullable  HiCloudRTCBase.AudioDevice nxtDevice) {
                    // nxtDevice may be null, as its annotation allows; string concatenation then
                    // prints "null" instead of failing, and the null is passed on to the handler
                    // unchanged.
                    HiCloudLog.d("HiCloudService", "onAudioDeviceDisconnected: " + preDevice + " -> " + nxtDevice);
                    if (service.eventHandler != null)
                        service.eventHandler.onAudioDeviceDisconnected(preDevice, nxtDevice);
                }
            }
