package com.callatec.opentach.services.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.callatec.FlagHolder;
import com.callatec.OpentachApplication;
import com.callatec.tacho.ServerApiClient;
import com.callatec.log.LogManager;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;

public class OpentachRegistrationIntentService extends IntentService {

  protected OpentachApplication app;

  protected FlagHolder downloadLocker;

  protected ServerApiClient serverApiClient;

  /**
   * A new String() gives a distinct lock object that no interned literal elsewhere can share;
   * being static, every instance of the service locks on it.
   */
  private static final String semaphore = new String();

  public OpentachRegistrationIntentService() {
    super("OpentachRegistrationIntentService");
  }

  /**
   * Sends the GCM registration token to the server.
   *
   * @param token The new token.
   */
  private void sendRegistrationToServer(String token) throws Exception {
    LogManager.getLogger().log("INFO", "OpentachRegistrationIntentService.sendRegistrationToServer() <-----");
    try {
      serverApiClient.identifySmartphone(app.getDeviceUuid(), token);
    } catch (Exception e) {
      // The server failure stays attached as the cause; the message carries only the error key.
      throw new Exception("E_IDENTIFYING_SMARTPHONE", e); //$NON-NLS-1$
    }
  }

  /**
   * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
   *
   * @param token GCM token
   */
  private void subscribeTopics(String token) {
    for (String topic : TOPICS) {
      // Each topic name is subscribed under the "/topics/" prefix.
      GcmPubSub.getInstance(this).subscribe(token, "/topics/" + topic, null);
    }
  }

  private static final String[] TOPICS = { "global" };

  @Override
  protected void onHandleIntent(Intent intent) {
    boolean isOperationCompleted = false;
    // Repeats until the token is both sent to the server and used for subscriptions; while the
    // download flag is set nothing is attempted and the loop just sleeps.
    while (!isOperationCompleted) {
      try {
        if (!downloadLocker.isFlag()) {
          synchronized (semaphore) {
            // Checked again under the lock because the flag may have changed while this thread
            // waited for it.
            if (!downloadLocker.isFlag()) {

              LogManager.getLogger().log("INFO", "OpentachRegistrationIntentService - Trying to identify smartphone..."); //$NON-NLS-1$
              InstanceID instanceID = InstanceID.getInstance(this);
              String deviceId = instanceID.getToken("YOUR_GCM_SENDER_ID", "GCM", null); //$NON-NLS-1$
              // The server is told first; if that fails no topics are subscribed, and the next
              // attempt fetches a token again.
              sendRegistrationToServer(deviceId);
              // Subscribe to topic channels
              subscribeTopics(deviceId);
              isOperationCompleted = true;
            }
          }
        }
      } catch (Exception e) {
        LogManager.getLogger().log("ERRO", "OpentachRegistrationIntentService - Failed to complete token refresh..."); //$NON-NLS-1$
        LogManager.getLogger().logException(e);

        // The loop retries the registration later.
      } finally {
        if (!isOperationCompleted) {
          // Wait 30 seconds before attempting registration again.
          try {
            // IntentService handles intents one at a time on a single worker thread, so later
            // intents wait behind this sleep. An interrupt only cuts the wait short.
            Thread.sleep(30 * 1000L);
          } catch (InterruptedException e2) {
            //It does not matter
          }
        }

      }
    }
  }

}
