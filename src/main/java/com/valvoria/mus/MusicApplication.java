/*
 * In attachBaseContext, after MainActivity.ensureConsent returns true, fills config and passes it
 * to ACRA.init. In onCreate, it takes a builder from p.a(this) and passes it two things: a
 * callback that picks a number per file from the file's path and length, and an object built from
 * a builder that was given 8000 twice.
 */
package com.valvoria.mus;

import android.content.Context;

import app.music.core.CrashReportConfig;
import app.music.core.Strings;

import c.q.b_2;

import d.e.a.k0.c_2;
import d.e.a.p;

import g.a.h.h;
import g.a.h.k;

import org.acra.ACRA;
import org.acra.data.StringFormat;
import org.acra.sender.HttpSender;

/**
 * Application class that sets up crash reporting before anything else runs and configures the
 * download client in onCreate.
 */
public class MusicApplication extends b_2{

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The try also covers ensureConsent, so an exception from the consent check is only
        // printed as well.
        try{
            // Crash reporting is set up only when consent has been given; any failure here is
            // caught so the app still starts.
            if(MainActivity.ensureConsent(MusicApplication.this)){
                //enable crash logging
                h config = new h(MusicApplication.this);
                config.r = CrashReportConfig.class;
                config.C = StringFormat.JSON;
                config.x = true;
                // The first value passed in the chain is a string read from resources through
                // Strings.get.
                config.E.a(k.class)
                        .a(Strings.get(MusicApplication.this, R.string.ChathanarKakawinIncreasingly))
                        .a(HttpSender.Method.POST)
                        .setEnabled(true);


                // Runs in attachBaseContext rather than onCreate, so crashes during the rest of
                // startup are reported too.
                ACRA.init(MusicApplication.this, config);

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        c_2.a builder = p.a(this);
        builder.a(new d.e.a.m0.c_2() {
            // The result depends only on filePath and length. A length of -1 divides to 0 and is
            // raised to 3, and any file under 15 MB also gives 3.
            @Override
            public int a(int position, String url, String filePath, long length) {
                // Files whose path ends with this configured suffix always use a single
                // connection, whatever their size.
                if(filePath.endsWith(Strings.get(getApplicationContext(), R.string.PesantrenDifficultPartConservationKanakasabhai))) {
                    // The suffix is read from resources on every call.
                    return 1;
                }
                // one connection per 5 MB, between 3 and 20
                int val = Math.max(3, Math.round(length / (1024*1024*5)));
                // The division truncates before rounding: 12 MB gives 2, raised to 3; 200 MB gives
                // 40, capped at 20.
                return val > 20 ? 20 : val;
            }
        });
        d.e.a.c0.c_2.a okHttpBuilder = new d.e.a.c0.c_2.a();
        okHttpBuilder.a(8000);
        okHttpBuilder.b(8000);
        d.e.a.c0.c_2.b_2 loader = new d.e.a.c0.c_2.b_2(okHttpBuilder);
        builder.a(loader);
    }

}
