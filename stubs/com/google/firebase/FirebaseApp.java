// Stand-in for Firebase's FirebaseApp (com.google.firebase; the real SDK needs a Firebase project
// and its servers): the stand-in Firebase parts need no set-up.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    /**
     * Returns nothing and does nothing; the library's initializeApp returns the FirebaseApp it
     * sets up.
     */
    public static void initializeApp(Context context) {
    }
}
