package shadows;

import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Completes the test host, not the app: Robolectric 4.18.1 has no ParcelFileDescriptor.detachFd()
 * (it fails with NoSuchMethodError on FileDescriptor.getOwnerId$()). As on Android, this hands the
 * raw OS descriptor to the caller (ILvImage's native decoders, which close it) and leaves the
 * ParcelFileDescriptor without one, so the JVM never closes it.
 */
@Implements(ParcelFileDescriptor.class)
public class ShadowParcelFileDescriptorDetach extends ShadowParcelFileDescriptor {

    @Implementation
    protected int detachFd() throws ReflectiveOperationException {
        FileDescriptor descriptor = getFileDescriptor();
        Field field = FileDescriptor.class.getDeclaredField("fd");
        field.setAccessible(true);
        int fd = field.getInt(descriptor);
        Method unregister = FileDescriptor.class.getDeclaredMethod("unregisterCleanup");
        unregister.setAccessible(true);
        unregister.invoke(descriptor);
        field.setInt(descriptor, -1);
        return fd;
    }
}
