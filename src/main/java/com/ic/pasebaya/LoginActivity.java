/*
 * Checks that both fields are filled and posts the address and password with the mobile marker.
 * Any reply containing "success" counts as a sign-in: only then are the two values written to the
 * session prefs and the home screen started. Any other reply, including the empty one a failed
 * connection gives, shows the refusal toast and stores nothing.
 */
package com.ic.pasebaya;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;

import java.util.HashMap;

/**
 * The launcher: signs the officer in and keeps the pair in the session prefs that every other
 * screen reads.
 */
public class LoginActivity extends AppCompatActivity {
    final String LOG = "Login"; //key log
    EditText et_email, et_password;
    Button btn_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        et_email = (EditText) findViewById(R.id.etEmail);
        et_password = (EditText) findViewById(R.id.etPassword);
        btn_login = (Button) findViewById(R.id.btnLogin);

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the address is trimmed; the password is sent and stored exactly as typed.
                final String email = et_email.getText().toString().trim();
                final String password = et_password.getText().toString();
                // This check runs before any request, so its toast appears at once and no task is
                // started.
                if (email.isEmpty() || password.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Email dan password harus diisi", Toast.LENGTH_LONG).show();
                    return;
                }

                HashMap<String, String> postData = new HashMap<String, String>();
                postData.put("txtEmail", email);
                postData.put("txtPassword", password);
                postData.put("mobile", "android");

                PostResponseAsyncTask taskLogin = new PostResponseAsyncTask(LoginActivity.this, postData, new AsyncResponse() {
                    @Override
                    public void processFinish(String s) {
                        Log.d(LOG, s);
                        // A substring test: any reply that mentions success counts, whatever else
                        // it holds.
                        if (s.contains("success")) {
                            // The session prefs every screen reads the officer from.
                            SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE).edit();
                            editor.putString("email", email);
                            editor.putString("password", password);
                            // apply writes to disk later, but the in-memory prefs already hold the
                            // pair, so the next screen can read them at once.
                            editor.apply();
                            // The login screen is not finished, so Back returns to it.
                            startActivity(new Intent(LoginActivity.this, Menu2Activity.class));
                        } else {
                            Toast.makeText(getApplicationContext(), "Email atau password salah", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                taskLogin.execute("https://server.example/ic/pasebaya-android/login.php");
            }
        });
    }
}
