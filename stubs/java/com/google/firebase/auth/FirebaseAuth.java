// A stand-in for Firebase Authentication's FirebaseAuth (firebase-auth is not served by the
// registries here): signing in with a Google credential gives a user with the email that the
// Google ID token (a JWT) carries; a token that is not one fails the task.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            String payload = credential.idToken.split("\\.")[1];
            byte[] json = Base64.decode(payload, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            String email = new JSONObject(new String(json, StandardCharsets.UTF_8)).getString("email");
            return Tasks.forResult(new AuthResult(new FirebaseUser(email)));
        } catch (Exception e) {
            return Tasks.forException(new IllegalArgumentException("not a Google ID token", e));
        }
    }
}
