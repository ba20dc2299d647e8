/*
 * Drives AuthClient end to end under Robolectric. Each test registers a TokenService binder for
 * the account app's component, fills the client's context, app id, secret, listener and result
 * callback by direct field access, calls bindToken, then idles the main looper so the bind and its
 * transaction run. TokenService records what the client wrote into the request parcel and answers
 * through the callback binder the client sent, using the transaction code and string the test
 * chose. Listener keeps every onSuccess and onFail call, so a test can check which path an answer
 * took and how many times.
 */
package account.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.cn21.hisenseaidl.auth.EAuthResultListener;
import com.cn21.hisenseaidl.auth.RequestLoginResponseInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * AuthClient as a caller uses it: fill in the request, bind the token service, and take the result on the listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthClientTest {

	/**
	 * enforceInterface in onTransact throws a SecurityException unless the request starts with
	 * exactly this interface token.
	 */
	private static final String TOKEN_DESCRIPTOR = "cn.com.chinatelecom.account.android.IEAccountGetTokenInterface";
	/**
	 * The shadow hands the TokenService to the client's connection when bindService names this
	 * component.
	 */
	private static final ComponentName SERVICE = new ComponentName("account.app", "account.app.TokenService");

	/** The account app's token service: reads the request and answers on the callback it was sent. */
	private static class TokenService extends Binder {
		/**
		 * Transaction code sent back on the callback; each test pairs it with one ResultCallback
		 * class, and that pairing decides whether the listener sees a success, a failure or
		 * neither.
		 */
		final int answerCode;
		final String answer;
		/**
		 * appId, sign and productType hold the last request's fields; productType starts at -1 so
		 * a request that never set it is told apart from the 2 the client sends.
		 */
		String appId;
		String sign;
		int productType = -1;
		/**
		 * Counts accepted transactions, so the rebind test can see two requests on one service.
		 */
		int requests;

		TokenService(int answerCode, String answer) {
			this.answerCode = answerCode;
			this.answer = answer;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// The reads below must follow the order the client writes: token, two strings, an int,
			// then the callback binder.
			data.enforceInterface(TOKEN_DESCRIPTOR);
			requests++;
			appId = data.readString();
			sign = data.readString();
			productType = data.readInt();
			IBinder callback = data.readStrongBinder();
			Parcel out = Parcel.obtain();
			Parcel in = Parcel.obtain();
			try {
				// Echoing the callback's own descriptor lets the callback's enforceInterface
				// accept the call whatever interface it implements.
				out.writeInterfaceToken(callback.getInterfaceDescriptor());
				out.writeString(answer);
				// With an in-process binder this transact runs the callback, and so the listener,
				// before onTransact returns.
				callback.transact(answerCode, out, in, 0);
				// Rethrows any exception the callback wrote into its reply, so a failing callback
				// fails this transaction too.
				in.readException();
			} finally {
				// Both pooled parcels go back to the pool even when transact or readException
				// throws.
				in.recycle();
				out.recycle();
			}
			// Marks the reply as finishing without an exception; returning true tells the binder
			// the code was handled.
			reply.writeNoException();
			return true;
		}
	}

	private static class Listener implements EAuthResultListener {
		final List<RequestLoginResponseInfo> successes = new ArrayList<RequestLoginResponseInfo>();
		final List<RequestLoginResponseInfo> failures = new ArrayList<RequestLoginResponseInfo>();

		@Override
		public void onSuccess(RequestLoginResponseInfo info) {
			successes.add(info);
		}

		@Override
		public void onFail(RequestLoginResponseInfo info) {
			failures.add(info);
		}
	}

	private Application app;
	private AuthClient client;
	private Listener listener;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		listener = new Listener();
		client = new AuthClient();
		client.mContext = app;
		client.mAppId = "app-42";
		client.mAppSecret = "secret-42";
		client.mListener = listener;
	}

	@Test
	public void requestTokenDeliversTheAccountAppsAnswerToTheListener() {
		TokenService service = new TokenService(4,
				"<result>0</result><msg>ok</msg><tokenCode>code-1</tokenCode>");
		shadowOf(app).setComponentNameAndServiceForBindService(SERVICE, service);
		// ResultCallbackA paired with answer code 4 routes the parsed answer to onSuccess.
		client.mCallback = new ResultCallbackA(client);

		client.bindToken();
		// Idling runs the queued onServiceConnected, which sends the request; the answer reaches
		// the listener in this same step.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(client.mBound);
		assertEquals("app-42", service.appId);
		assertEquals("secret-42", service.sign);
		assertEquals(2, service.productType);
		assertEquals(1, listener.successes.size());
		assertTrue(listener.failures.isEmpty());
		RequestLoginResponseInfo info = listener.successes.get(0);
		// Each tag is parsed into its field: <result>0 becomes the int 0, msg and tokenCode stay
		// strings.
		assertEquals(0, info.result);
		assertEquals("ok", info.msg);
		assertEquals("code-1", info.tokenCode);
	}

	@Test
	public void failureAnswerReachesListenerAsFailure() {
		shadowOf(app).setComponentNameAndServiceForBindService(SERVICE,
				new TokenService(2, "<result>80201</result><msg>denied</msg>"));
		// ResultCallbackB with code 2 routes the answer to onFail, with result 80201 read from its
		// tag.
		client.mCallback = new ResultCallbackB(client);

		client.bindToken();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(listener.successes.isEmpty());
		assertEquals(1, listener.failures.size());
		assertEquals(80201, listener.failures.get(0).result);
		assertEquals("denied", listener.failures.get(0).msg);
	}

	@Test
	public void lostAccountServiceIsReportedAsBindingFailure() {
		shadowOf(app).setComponentNameAndServiceForBindService(SERVICE, new TokenService(4, "<result>0</result>"));
		client.mCallback = new ResultCallbackA(client);
		client.bindToken();
		shadowOf(Looper.getMainLooper()).idle();
		// Drops the success from the first bind so only the disconnect's effect is counted.
		listener.successes.clear();

		// Calling onServiceDisconnected directly acts as the account app going away; the client
		// turns it into a failure with code 80402 and a fixed message.
		client.mTokenConnection.onServiceDisconnected(SERVICE);

		assertTrue(listener.successes.isEmpty());
		assertEquals(1, listener.failures.size());
		assertEquals(80402, listener.failures.get(0).result);
		assertEquals("Unsuccessful binding service", listener.failures.get(0).msg);
	}

	@Test
	public void failureWithCallbackCOpensTheAccountAppInsteadOfTheListener() {
		shadowOf(app).setComponentNameAndServiceForBindService(SERVICE, new TokenService(3, "<result>1</result>"));
		// ResultCallbackC with code 3 notifies neither listener method and starts an activity
		// instead; FLAG_ACTIVITY_NEW_TASK is required because it is started from an Application
		// context.
		client.mCallback = new ResultCallbackC(client);

		client.bindToken();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(listener.successes.isEmpty());
		assertTrue(listener.failures.isEmpty());
		Intent started = shadowOf(app).getNextStartedActivity();
		assertNotNull(started);
		assertNotNull(started.getComponent());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void rebindingAfterAConnectionUnbindsFirstAndRequestsAgain() {
		TokenService service = new TokenService(4, "<result>0</result>");
		shadowOf(app).setComponentNameAndServiceForBindService(SERVICE, service);
		client.mCallback = new ResultCallbackA(client);
		client.bindToken();
		shadowOf(Looper.getMainLooper()).idle();

		// A second bindToken while already bound unbinds and binds again, so the same service sees
		// a second request and the listener a second success.
		client.bindToken();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, service.requests);
		assertEquals(2, listener.successes.size());
		assertTrue(client.mBound);
	}
}
