/*
 * Sets up process-wide services when the app starts, and hands out ad adapters chosen by network
 * id or network enum. onCreate runs in a fixed order: crash reporting, the Facebook SDK, lifecycle
 * callbacks, analytics, the dependency graph and flags, then the database through the subclass
 * hook, then a Volley queue over a TLS socket factory, and last the HTTP cache table is cleared.
 * The request queue and object graph are static and stay null until onCreate has run, so the
 * static getters return null if called earlier. The adapter factory methods read the configured
 * network per ad kind from AdRepository and fall back to a default adapter for any unmatched
 * value.
 */
package jp.co.gartavia.comic.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.AndroidRuntimeException;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.activeandroid.ActiveAndroid;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.ObjectGraph;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import jp.co.gartavia.comic.content.ComicDatabase;
import jp.co.gartavia.comic.model.UserAccount;
import jp.co.gartavia.comic.model.dto.HttpCache;
import jp.co.raltato.comic.ad.AdAdapterFactory;
import jp.co.raltato.comic.ad.AdKind;
import jp.co.raltato.comic.ad.AdTypes;
import jp.co.raltato.comic.ad.adapter.AdAdapter;
import jp.co.raltato.comic.ad.adapter.AdAdapter2;
import jp.co.raltato.comic.ad.adapter.AdGenerationAdapter;
import jp.co.raltato.comic.ad.adapter.AdGenerationInterstitialAdapter;
import jp.co.raltato.comic.ad.adapter.AdGenerationNativeAdapter;
import jp.co.raltato.comic.ad.adapter.AdMobBannerAdapter;
import jp.co.raltato.comic.ad.adapter.AdMobInterstitialAdapter;
import jp.co.raltato.comic.ad.adapter.AdstirBannerAdapter;
import jp.co.raltato.comic.ad.adapter.AdstirNativeAdapter;
import jp.co.raltato.comic.ad.adapter.FiveAdapter;
import jp.co.raltato.comic.ad.adapter.FiveNativeMovieAdapter;
import jp.co.raltato.comic.ad.adapter.PrivoniaBannerAdapter;
import jp.co.raltato.comic.ad.adapter.PrivoniaInterstitialAdapter;
import jp.co.raltato.comic.ad.adapter.IMobileBannerAdapter;
import jp.co.raltato.comic.ad.adapter.IMobileInterstitialAdapter;
import jp.co.raltato.comic.ad.adapter.InterstitialAdapter;
import jp.co.raltato.comic.ad.adapter.NendAdapter;
import jp.co.raltato.comic.ad.adapter.NendInterstitialAdapter;
import jp.co.raltato.comic.ad.adapter.NendNativeAdapter;
import jp.co.raltato.comic.ad.adapter.SkeletalNativeAdAdapter;
import jp.co.raltato.comic.ad.storage.AdRepository;
import jp.co.raltato.comic.util.Analytics;
import jp.co.raltato.comic.util.AppFlags;
import jp.co.raltato.comic.util.CrashReporter;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.analytics.ActivityTracker;

/**
 * アプリケーション共通クラス。
 *
 */
public abstract class BaseApplication extends MultiDexApplication
		implements Application.ActivityLifecycleCallbacks, AdAdapterFactory {

	/** Volley リクエストキュー */
	private static RequestQueue requestQueue;
	
	/** デバッグフラグ */
	public static boolean debugEnabled = false;
	
	/** 依存性注入 */
	private static ObjectGraph objectGraph;

	@Override
	public void onCreate() {
		super.onCreate();
		// Reset on every onCreate, so the flag methods below start from false: isProduction and
		// isAnalyticsEnabled give true and isDebug gives false, unless a subclass overrides them.
		debugEnabled = false;
		CrashReporter.enabled = isAnalyticsEnabled();
		UserAccount userAccount = new UserAccount.LocalUserStorage(this).getUser();
		// Crash reports are tagged with the stored user id only when both the account and its id
		// are non-null; otherwise null is passed.
		CrashReporter.initCrashReporting(this, userAccount != null
				&& userAccount.userId != null ? userAccount.userId : null);
		FacebookSdk.sdkInitialize(getApplicationContext());
		// Registering itself makes the onActivity* methods at the end of this class receive every
		// activity's lifecycle events.
		registerActivityLifecycleCallbacks(this);
		// Shared by the settings screen (notification switch).
		Analytics.context = this;
		Analytics.firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		// createObjectGraph is called before configureDatabase, so anything the graph does while
		// it is built happens before the database is set up.
		objectGraph = createObjectGraph();
		// Logging and AppFlags are switched from the overridable flag methods, so a subclass that
		// overrides isDebug or isProduction changes them here.
		Logger2.enabled = isDebug();
		AppFlags.enabled = isProduction();
		AppFlags.reset();

		// データベース切り替え
		configureDatabase();

		// Volleyキューの作成
        //SSLSocketFactoryのインスタンス作成
        SSLSocketFactory sslSocketFactory = createSocketFactory();

		// HurlStack gets a null URL rewriter and the factory from createSocketFactory, so HTTPS
		// requests added to getRequestQueue go through that trust check. createSocketFactory has
		// also installed the same checks as the HttpsURLConnection default.
		requestQueue = Volley.newRequestQueue(this,new HurlStack(null, sslSocketFactory));
		ActivityTracker.init(this);

		// HTTPキャッシュを削除
		HttpCache.deleteAllCache();
	}

	protected abstract void configureDatabase();
	
	protected abstract ObjectGraph createObjectGraph();

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Releases both database layers: ActiveAndroid, set up by configureDatabase, and the
		// ComicDatabase singleton. Android calls onTerminate only in emulated processes, so this
		// does not run on a real device.
		ActiveAndroid.dispose();
		ComicDatabase.getInstance(this).close();
		unregisterActivityLifecycleCallbacks(this);
	}

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex.install runs after the base context is attached because it needs that context
		// to load the secondary dex files before any class in them is used.
		MultiDex.install(this);
	}

	/** 依存性注入 */
	public static ObjectGraph getObjectGraph() {
		return objectGraph;
	}

	/** Volley リクエストキューを取得します。 */
	public static RequestQueue getRequestQueue() {
		return requestQueue;
	}

	/**
	 * 設定したSDKファクトリからアダプタを生成します。
	 */
	@Override
	public final AdAdapter createAdapter(AdKind kind) {
		int adNetwork = AdRepository.getInstance(this).getAdnetType(kind);
		return createAdapter(kind, adNetwork);
	}

	/**
	 * 設定したSDKファクトリからアダプタを生成します。
	 */
	@Override
	public final AdAdapter createAdapter(AdKind kind, int adNetwork) {
		Logger2.d("getAdAdapter adKind:" + kind + " adnetType:" + adNetwork);
		// The kind is only logged; the adapter depends solely on the network id.
		return createAdapterByNetworkId(adNetwork);
	}

	/**
	 * Maps a numeric network id to a new banner adapter: 8 AdMob, 2 AdGeneration, 3 i-mobile, 7
	 * Five, 9 nend, 12 Adstir. Any other id yields AdGeneration; for example, id 5 falls to
	 * default and returns an AdGenerationAdapter.
	 */
	private static AdAdapter createAdapterByNetworkId(int adNetwork) {
		AdAdapter adAdapter;
		switch (adNetwork) {
			case 8:
				Logger2.d("  adMob Adapter");
				adAdapter = new AdMobBannerAdapter();
				break;
			case 2:
				Logger2.d("  AdGeneration Adapter");
				adAdapter = new AdGenerationAdapter();
				break;
			case 3:
				Logger2.d("  i-mobile Adapter");
				adAdapter = new IMobileBannerAdapter();
				break;
			case 7:
				Logger2.d("  adFive Adapter");
				adAdapter = new FiveAdapter();
				break;
			case 9:
				Logger2.d("  NendAdapter Adapter");
				adAdapter = new NendAdapter();
				break;
			case 12:
				Logger2.d("  AdstirAdapter Adapter");
				adAdapter = new AdstirBannerAdapter();
				break;
			default:
				adAdapter = new AdGenerationAdapter();
				break;
		}
		return adAdapter;
	}

	/**
	 * 設定したSDKファクトリからアダプタを生成します。
	 */
	@Override
	public final AdAdapter createAdapter(AdTypes.AdNetwork network) {
		AdAdapter adAdapter;
		// Same idea keyed by the enum, with PRIVONIA as an extra case. Any other enum value yields
		// AdGeneration, and a null network throws NullPointerException at the switch.
		switch (network) {
			case ADMOB:
				Logger2.d("  adMob Adapter");
				adAdapter = new AdMobBannerAdapter();
				break;
			case ADGENERATION:
				Logger2.d("  AdGeneration Adapter");
				adAdapter = new AdGenerationAdapter();
				break;
			case FIVE:
				Logger2.d("  adFive Adapter");
				adAdapter = new FiveAdapter();
				break;
			case ADSTIR:
				Logger2.d("  AdstirAdapter Adapter");
				adAdapter = new AdstirBannerAdapter();
				break;
			case PRIVONIA:
				Logger2.d("  Privonia Adapter");
				adAdapter = new PrivoniaBannerAdapter();
				break;

			default:
				adAdapter = new AdGenerationAdapter();
				break;
		}
		return adAdapter;
	}

	/**
	 * Fixed fallback that does not consult AdRepository.
	 */
	public static AdAdapter createDefaultAdAdapter() {
		return new AdGenerationAdapter();
	}

	@Override
	public final InterstitialAdapter getDefaultConfig() {
		InterstitialAdapter interstitialAdapter;
		// The interstitial network is read from the RECTANGLE kind's setting: 8 AdMob, 2
		// AdGeneration, 3 i-mobile, 9 nend, and any other value AdMob.
		int adNetwork = AdRepository.getInstance(this).getAdnetType(AdKind.RECTANGLE);
		switch (adNetwork) {
		case 8:
			Logger2.d("  admob Adapter");
			interstitialAdapter = new AdMobInterstitialAdapter();
			break;
		case 2:
			Logger2.d("  AdGeneration Adapter");
			interstitialAdapter = new AdGenerationInterstitialAdapter();
			break;
		case 3:
			Logger2.d("  i-mobile Adapter");
			interstitialAdapter = new IMobileInterstitialAdapter();
			break;
		case 9:
			Logger2.d("  nend Adapter");
			interstitialAdapter = new NendInterstitialAdapter();
			break;
		default:
			interstitialAdapter = new AdMobInterstitialAdapter();
			break;
		}
		// The adapter from every branch is set to the rectangle format before it is returned.
		interstitialAdapter.setFormat(AdTypes.AdFormat.RECTANGLE);
		return interstitialAdapter;
	}

	@Override
	public final InterstitialAdapter getKindConfig(AdTypes.AdNetwork network) {
		InterstitialAdapter interstitialAdapter;
		// Switches on the enum's ordinal, so cases 2, 12 and 5 depend on the declaration order in
		// AdTypes.AdNetwork. Inserting or reordering constants changes which adapter each network
		// gets, and unmatched ordinals produce AdGeneration.
		switch (network.ordinal()) {
			case 2:
				Logger2.d("  AdGeneration Adapter");
				interstitialAdapter = new AdGenerationInterstitialAdapter();
				interstitialAdapter.setFormat(AdTypes.AdFormat.RECTANGLE);
				break;
			case 12:
				Logger2.d("  AdGeneration Adapter");
				interstitialAdapter = new PrivoniaInterstitialAdapter();
				interstitialAdapter.setFormat(AdTypes.AdFormat.RECTANGLE);
				break;
			case 5:
				Logger2.d("  admob Adapter");
				interstitialAdapter = new AdMobInterstitialAdapter();
				interstitialAdapter.setFormat(AdTypes.AdFormat.RECTANGLE);
				break;
			default:
				interstitialAdapter = new AdGenerationInterstitialAdapter();
				interstitialAdapter.setFormat(AdTypes.AdFormat.RECTANGLE);
				interstitialAdapter.setFormat(AdTypes.AdFormat.RECTANGLE);
				break;
		}
		return interstitialAdapter;
	}

	/**
	 * 広告種々ごとに設定したSDKファクトリからアダプタを生成します。
	 */
	@Override
	public final AdAdapter2 getKindConfig(AdKind kind) {
		int adNetwork = AdRepository.getInstance(this).getAdnetType(kind);
		return getKindConfig(kind, adNetwork);
	}

	/**
	 * 広告種々ごとに設定したSDKファクトリからアダプタを生成します。
	 */
	@Override
	public final AdAdapter2 getKindConfig(AdKind kind, int adnetType) {
		AdAdapter2 adapter;
		Logger2.d("  getNativeAdAdapter adnetType:" + adnetType);
		// Every network id, matched (9) or not, produces a nend native adapter; the id only
		// changes the log line.
		switch (adnetType) {
			case 9:
				Logger2.d("  NendAdapter");
				adapter = new NendNativeAdapter();
				break;
			default:
				Logger2.d("  Default: NendAdapter");
				adapter = new NendNativeAdapter();
				break;
		}
		adapter.setAdKind(kind);
		return adapter;
	}

	@Override
	public final AdAdapter2 getNetworkSettings(AdTypes.AdNetwork network) {
		SkeletalNativeAdAdapter nativeAdapter;
		// Also switches on the ordinal: 1 gives the Five native movie adapter, 11 Adstir native,
		// and 2 or anything else AdGeneration native. Reordering the enum constants changes these
		// choices.
		switch (network.ordinal()) {
			case 1:
				Logger2.d("  Five");
				nativeAdapter = new FiveNativeMovieAdapter();
				break;
			case 11:
				Logger2.d("  Adstir");
				nativeAdapter = new AdstirNativeAdapter();
				break;
			case 2:
				Logger2.d("  AdGene");
				nativeAdapter = new AdGenerationNativeAdapter();
				break;
			default:
				Logger2.d("  Default: AdGene");
				nativeAdapter = new AdGenerationNativeAdapter();
				break;
		}
		return nativeAdapter;
	}

	/**
	 * isProduction and isAnalyticsEnabled are both the inverse of debugEnabled. Because onCreate
	 * resets that field to false just before reading them, they are true at startup unless
	 * overridden.
	 */
	public boolean isProduction() {
		return !debugEnabled;
	}

	public boolean isAnalyticsEnabled() {
		return !debugEnabled;
	}

	public boolean isDebug() {
		return debugEnabled;
	}

    /**
     * システムの証明書ストアで検証するSSLSocketFactoryを作成し、既定として設定する。
     * @return 設定済みSSLSocketFactory
     */
    private static SSLSocketFactory createSocketFactory() {
        try {
            //ホスト名の検証は既定の検証に委ねる
            final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            // Replaces the process-wide default verifier, so plain HttpsURLConnection users are
            // affected as well as Volley. An empty hostname is rejected, and any other hostname is
            // passed to the previous default verifier.
            HttpsURLConnection.setDefaultHostnameVerifier( new HostnameVerifier() {
                @Override
                public boolean verify( String hostname, SSLSession session ) {
                    Logger2.d( "  verify hostname:" + hostname);
                    return !hostname.equals("") && defaultVerifier.verify(hostname, session);
                }
            } );

            //システムの証明書ストアを使うTrustManagerを取得する
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's installed CA certificates.
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager found = null;
            // Takes the first X509TrustManager the factory offers.
            for (TrustManager manager : trustManagerFactory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    found = (X509TrustManager) manager;
                    break;
                }
            }
            final X509TrustManager systemTrustManager = found;

            TrustManager[] trustManagers = new TrustManager[] { new X509TrustManager() {
                @Override
                public X509Certificate[] getAcceptedIssuers()
                {
                    return new X509Certificate[0];
                }
                @Override
                public void checkClientTrusted( X509Certificate[] chain, String authType ) throws CertificateException
                { }
                @Override
                public void checkServerTrusted( X509Certificate[] chain, String authType ) throws CertificateException {
                    try {
                        // A chain is accepted only if the system trust manager accepts it and the
                        // leaf certificate, chain[0], is inside its validity period right now. Any
                        // exception from either step becomes a CertificateException with a fixed
                        // message, so the original cause is not attached.
                        systemTrustManager.checkServerTrusted(chain, authType);
                        chain[0].checkValidity();
                    } catch (Exception e) {
                        throw new CertificateException("Certificate not valid or trusted.");
                    }
                }
            } };
            // SSLContextを取得してTrustManagerを登録する
            SSLContext sslc = SSLContext.getInstance("TLS");
            // Without key managers the client presents no certificate; a null random source means
            // the default is used.
            sslc.init(null, trustManagers, null);

            SSLSocketFactory factory = sslc.getSocketFactory();

            // getSocketFactory is called a second time for the global default. That factory comes
            // from the same context and applies the same checks as the one returned.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslc.getSocketFactory());

            return factory;

        } catch (Exception e) {
            // Any setup failure is rethrown unchecked, which aborts onCreate before the request
            // queue is assigned.
            throw new AndroidRuntimeException(e);
        }
    }

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
		// ActivityTracker gets one start and one stop per activity. During a transition, the new
		// activity's start usually arrives before the previous activity's stop.
		ActivityTracker.onResume();
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// Analytics keeps the most recently resumed activity; none of these callbacks clears it.
		Analytics.activity = activity;
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
		ActivityTracker.onStop();
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
