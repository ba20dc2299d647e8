package account.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import account.aidl.AccountCallback.AccountCallbackStub;
import account.aidl.GetCodeInterface.GetCodeStub;
import account.aidl.GetLoginCodeInterface.GetLoginCodeStub;
import account.aidl.GetTokenInterface.GetTokenStub;

/**
 * The account AIDL classes across a binder: a proxy's request reaches the service side in the proxy's wire order, and
 * the callback stub turns each transaction code into its own method.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountAidlTest {

	private static final String TOKEN_DESCRIPTOR = "cn.com.chinatelecom.account.android.IEAccountGetTokenInterface";
	private static final String CODE_DESCRIPTOR = "cn.com.chinatelecom.account.android.IEAccountGetCodeInterface";
	private static final String LOGIN_CODE_DESCRIPTOR =
			"cn.com.chinatelecom.account.android.IEAccountGetLoginCodeInterface";

	/** Records what the callback stub was called with. */
	private static class RecordingCallback extends AccountCallbackStub {
		final List<String> calls = new ArrayList<String>();

		@Override
		public void onSuccess(String result) {
			calls.add("onSuccess:" + result);
		}

		@Override
		public void onFail(String result) {
			calls.add("onFail:" + result);
		}

		@Override
		public void onSuccessAlt(String result) {
			calls.add("onSuccessAlt:" + result);
		}

		@Override
		public void onFailAlt(String result) {
			calls.add("onFailAlt:" + result);
		}
	}

	/** The service side of a request: reads the parcel as the account app would. */
	private static class RecordingService extends Binder {
		final String descriptor;
		int code;
		String appId;
		String sign;
		int productType;
		IBinder callback;

		RecordingService(String descriptor) {
			this.descriptor = descriptor;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			this.code = code;
			data.enforceInterface(descriptor);
			appId = data.readString();
			sign = data.readString();
			productType = data.readInt();
			callback = data.readStrongBinder();
			reply.writeNoException();
			return true;
		}
	}

	private static void call(IBinder callback, int code, String result) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(callback.getInterfaceDescriptor());
			data.writeString(result);
			assertTrue(callback.transact(code, data, reply, 0));
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Test
	public void tokenRequestReachesServiceAndAnswerReachesCallback() throws Exception {
		RecordingService service = new RecordingService(TOKEN_DESCRIPTOR);
		RecordingCallback callback = new RecordingCallback();

		GetTokenInterface token = GetTokenStub.asInterface(service);
		token.requestToken("app-7", "signature", 2, callback);

		assertEquals(1, service.code);
		assertEquals("app-7", service.appId);
		assertEquals("signature", service.sign);
		assertEquals(2, service.productType);
		assertSame(callback, service.callback);

		call(service.callback, 4, "<result>0</result>");
		assertEquals("[onSuccess:<result>0</result>]", callback.calls.toString());
	}

	@Test
	public void codeAndLoginCodeRequestsUseTheirOwnInterfaceTokens() throws Exception {
		RecordingService codeService = new RecordingService(CODE_DESCRIPTOR);
		GetCodeStub.asInterface(codeService).requestCode("a", "s", 1, null);
		assertEquals("a", codeService.appId);
		assertEquals(1, codeService.productType);
		assertNull(codeService.callback);

		RecordingService loginCodeService = new RecordingService(LOGIN_CODE_DESCRIPTOR);
		RecordingCallback callback = new RecordingCallback();
		GetLoginCodeStub.asInterface(loginCodeService).requestLoginCode("b", "t", 3, callback);
		assertEquals("b", loginCodeService.appId);
		assertEquals("t", loginCodeService.sign);
		assertEquals(3, loginCodeService.productType);
		assertSame(callback, loginCodeService.callback);
	}

	@Test
	public void callbackCodesMapToTheirMethods() throws Exception {
		RecordingCallback callback = new RecordingCallback();
		call(callback, 1, "a");
		call(callback, 2, "b");
		call(callback, 3, "c");
		call(callback, 4, "d");
		assertEquals("[onSuccessAlt:a, onFailAlt:b, onFail:c, onSuccess:d]", callback.calls.toString());
	}

	@Test
	public void callbackAnswersItsDescriptorAndRefusesUnknownCodes() throws Exception {
		RecordingCallback callback = new RecordingCallback();
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		assertTrue(callback.transact(IBinder.INTERFACE_TRANSACTION, data, reply, 0));
		reply.setDataPosition(0);
		assertEquals(callback.getInterfaceDescriptor(), reply.readString());
		data.recycle();
		reply.recycle();

		data = Parcel.obtain();
		reply = Parcel.obtain();
		data.writeInterfaceToken(callback.getInterfaceDescriptor());
		data.writeString("x");
		assertFalse(callback.transact(5, data, reply, 0));
		assertTrue(callback.calls.isEmpty());
		data.recycle();
		reply.recycle();
	}

	@Test
	public void asInterfaceGivesLocalObjectInProcessAndProxyOtherwise() {
		GetTokenStub local = new GetTokenStub() {
			{
				attachInterface(this, TOKEN_DESCRIPTOR);
			}

			@Override
			public void requestToken(String appId, String sign, int productType, AccountCallback cb) {
			}

			@Override
			public IBinder asBinder() {
				return this;
			}
		};
		assertSame(local, GetTokenStub.asInterface(local));

		Binder plain = new Binder();
		GetTokenInterface proxy = GetTokenStub.asInterface(plain);
		assertTrue(proxy instanceof GetTokenStub.GetTokenProxy);
		assertSame(plain, proxy.asBinder());
		assertNull(GetTokenStub.asInterface(null));
	}
}
