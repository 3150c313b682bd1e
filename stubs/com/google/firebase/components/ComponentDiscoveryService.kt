// Stand-in for Firebase's ComponentDiscoveryService (firebase-common is not served; firebase-components
// does not hold it): a service that does nothing and binds nothing.
package com.google.firebase.components

import android.app.Service
import android.content.Intent
import android.os.IBinder

class ComponentDiscoveryService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
