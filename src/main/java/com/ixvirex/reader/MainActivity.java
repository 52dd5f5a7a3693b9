package com.ixvirex.reader;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The app's home: the books home (BooksLayout) of activity_main. RCTAdView reaches it through
 * {@link #instance}.
 */
public class MainActivity extends AppCompatActivity {
    public static MainActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);
    }
}
