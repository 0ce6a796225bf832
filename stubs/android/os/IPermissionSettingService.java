/*
 * Stand-in for the older headset's system service interface "permission.seting" (part of the
 * device's firmware, not to be had here): the one call that the display control makes, and the
 * Stub that turns the registered binder into it.
 */
package android.os;

public interface IPermissionSettingService extends IInterface {
	void setBacklightBrightness(int brightness) throws RemoteException;

	abstract class Stub extends Binder implements IPermissionSettingService {
		private static final String DESCRIPTOR = "android.os.IPermissionSettingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IPermissionSettingService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// Remote binders give null, not an AIDL proxy.
			return (IPermissionSettingService) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
