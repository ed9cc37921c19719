// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessagingService),
// outside code served only by Google's repository: a service that receives no push messages here.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
