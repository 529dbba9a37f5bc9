/*
 * Shows a splash screen, resolves the ad unit ids, optionally asks for ad consent, then opens the
 * main screen after an interstitial. The five static id fields start from values cached in the
 * "bdcPref" file. An asynchronous fetch of a '#'-separated text file named after the package then
 * overwrites them. Success, HTTP error, exception and no network all end in next(), on the UI
 * thread. next() shows the consent form only if needed, then goToMain() loads an interstitial. The
 * main activity starts when that ad is closed, or 3 seconds after it fails to load.
 */
package sts.paswon.lovemusicbeatvideomaker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PASWON_SplashActivity extends AppCompatActivity {

	SharedPreferences.Editor myEdit;
	SharedPreferences sharedPreferences;

	ImageView logo, text, imggif;

	InterstitialAd interstitialAd;
	SharedPreferences prefobj;
	private ConsentSDK consentSDK;
	boolean isLoaded = false;
	public static boolean packageisLoad2;
	public static boolean isFromPlayStore = false;
	public static ArrayList<String> packArr2;

	/**
	 * Static so other screens can read them; "11" stays in place until preferences or the server
	 * supply a value. pubid feeds the consent builder and fullscreen becomes the interstitial's
	 * unit id.
	 */
	public static String
			pubid = "11",
			banner = "11",
			fullscreen = "11",
			nativeid = "11",
			appopen = "11";

	Context context;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen size is stored in PASWON_Help before the setSize calls below, which run only
		// after both assignments.
		PASWON_Help.width = getResources().getDisplayMetrics().widthPixels;
		PASWON_Help.height = getResources().getDisplayMetrics().heightPixels;
		setContentView(R.layout.paswon_activity_splash);
		getSupportActionBar().hide();
		PASWON_Help.width = getResources().getDisplayMetrics().widthPixels;
		PASWON_Help.height = getResources().getDisplayMetrics().heightPixels;

		logo = findViewById(R.id.logo);
		text = findViewById(R.id.text);
		imggif = findViewById(R.id.gif);
		Glide.with(this).load(R.drawable.sloading).into(imggif);
		PASWON_Help.setSize(logo, 1080, 1080, true);
		PASWON_Help.setSize(text, 759, 103, true);
		PASWON_Help.setSize(imggif, 256, 256, true);


		// The id fetch starts at once; the splash has no fixed minimum display time of its own.
		onSuccess();
	}


	public void onSuccess() {
		isFromPlayStore = isStoreVersion(this);
		isFromPlayStore = true;
		getOnlineIds();
	}

	/**
	 * Returns true only when the installer name is non-null, non-empty and one of the two listed
	 * names. For example, an APK installed with no recorded installer yields null and so false;
	 * any exception from the package manager also gives false.
	 */
	public static boolean isStoreVersion(Context context) {
		List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));
		try {
			String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
			return installer != null && !TextUtils.isEmpty(installer) && validInstallers.contains(installer);
		} catch (Exception e) {
			return false;
		}
	}

	private void getOnlineIds() {

		// Cached ids are loaded first, so a failed or skipped fetch still leaves the last saved
		// ids, or "11" when nothing was ever saved.
		sharedPreferences = getSharedPreferences("bdcPref", MODE_PRIVATE);
		myEdit = sharedPreferences.edit();
		banner = sharedPreferences.getString("banner", "11");
		fullscreen = sharedPreferences.getString("fullscreen", "11");
		nativeid = sharedPreferences.getString("native", "11");
		appopen = sharedPreferences.getString("appopen", "11");
		pubid = sharedPreferences.getString("pubid", "11");

		if (isNetworkAvailable()) {
			try {
				OkHttpClient client = new OkHttpClient();
				String url = "https://ids-server.example/" + getPackageName() + ".txt";
				Request request = new Request.Builder()
						.url(url)
						.build();

				// enqueue returns immediately and the callbacks run on an OkHttp worker thread.
				// That is why each path hops to runOnUiThread before next(), which builds dialogs
				// and starts activities.
				client.newCall(request).enqueue(new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								next();
							}
						});
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						// A non-2xx reply is routed through onFailure, so every response path
						// still reaches next().
						if (!response.isSuccessful()) {
							onFailure(call, new IOException("Unexpected code " + response));
						} else {

							Headers responseHeaders = response.headers();
							for (int i = 0; i < responseHeaders.size(); i++) {
								System.out.println(responseHeaders.name(i) + ": " + responseHeaders.value(i));
							}
							// ids come as banner#fullscreen#native#appopen#pubid
							String[] parts = response.body().string().trim().split("#");
							// A body with fewer than five parts, e.g. "a#b#c", keeps the cached
							// ids and leaves the saved values unchanged; parts past the fifth are
							// ignored. commit() blocks, but only this worker thread.
							if (parts.length >= 5) {
								banner = parts[0];
								fullscreen = parts[1];
								nativeid = parts[2];
								appopen = parts[3];
								pubid = parts[4];

								myEdit.putString("banner", banner);
								myEdit.putString("fullscreen", fullscreen);
								myEdit.putString("native", nativeid);
								myEdit.putString("appopen", appopen);
								myEdit.putString("pubid", pubid);
								myEdit.commit();
							}

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									next();
								}
							});
						}
					}
				});

			} catch (Exception e) {
				// An exception thrown while building or enqueuing the request skips the fetch and
				// continues with the cached ids.
				next();
			}

		} else {
			next();
		}
	}

	void next() {

		initConsentSDK(getApplicationContext());
		boolean isConsentAccepted = isConsentDone();
		// The form appears only when consent is not yet stored, the device is online and
		// ConsentSDK reports an EEA location; otherwise the ad step starts directly.
		if (!isConsentAccepted && isNetworkAvailable() && ConsentSDK.isUserLocationWithinEea(getApplicationContext())) {
			consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
				@Override
				public void onResult(boolean isRequestLocationInEeaOrUnknown) {
					// The stored flag makes isConsentDone() true from now on, so the form is not
					// shown again; the dialog is closed through the static field on
					// ConsentSDK.Builder.
					setPref();
					ConsentSDK.Builder.dialog.dismiss();
					goToMain();
				}
			});
		} else {
			goToMain();
		}
	}

	public void goToMain() {
		loadInterstitial();
	}

	private void loadInterstitial() {
		// A new ad object is created on each call, using whatever fullscreen id was resolved by
		// now, which may still be "11".
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(fullscreen);
		interstitialAd.setAdListener(new AdListener() {
			// The main screen opens only after the user dismisses the loaded ad.
			@Override
			public void onAdClosed() {
				startActivity(new Intent(PASWON_SplashActivity.this, PASWON_MainActivity.class));
				finish();
			}

			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				// On a load failure the splash stays for 3000 ms before the main screen opens.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						startActivity(new Intent(PASWON_SplashActivity.this, PASWON_MainActivity.class));
						finish();

					}
				}, 3000);
			}

			@Override
			public void onAdLoaded() {
				interstitialAd.show();
			}
		});
		// The request is built by ConsentSDK.getAdRequest rather than a plain builder.
		interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	private void initConsentSDK(Context context) {
		consentSDK = new ConsentSDK.Builder(this).addCustomLogTag("CUSTOM_TAG").addPrivacyPolicy(getString(R.string.privacy_link)).addPublisherId(pubid).build();
	}

	void setPref() {
		// The consent flag lives in its own "consentpreff" file, separate from the ids in
		// "bdcPref".
		SharedPreferences prefsFile = getSharedPreferences("consentpreff", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefsFile.edit();
		editor.putBoolean("isDone", true);
		editor.apply();
	}

	boolean isConsentDone() {
		SharedPreferences prefsFile = getSharedPreferences("consentpreff", MODE_PRIVATE);
		return prefsFile.getBoolean("isDone", false);
	}


}
