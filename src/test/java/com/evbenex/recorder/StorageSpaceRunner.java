/*
 * A JUnit runner that makes File.getTotalSpace and File.getUsableSpace, when HomeFragment calls
 * them, return values a test puts in system properties. It appends SpaceInterceptor to
 * Robolectric's interceptors and adds HomeFragment to the instrumented classes, so those calls in
 * HomeFragment are routed through the interceptor.
 */
package com.evbenex.recorder;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

import java.io.File;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Runs HomeFragment with File.getTotalSpace and File.getUsableSpace answered from the system
 * properties "test.totalSpace" and "test.usableSpace" while a test sets them, so that a test can
 * give the storage figure a volume of its choosing.
 */
public class StorageSpaceRunner extends RobolectricTestRunner {
    public StorageSpaceRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Collection<Interceptor> findInterceptors() {
        // Keeps Robolectric's own interceptors and appends this one.
        List<Interceptor> interceptors = new ArrayList<>(super.findInterceptors());
        interceptors.add(new SpaceInterceptor());
        return interceptors;
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Robolectric rewrites call sites only in instrumented classes, so HomeFragment is added
        // to that set. Without it, its space queries would reach the file system directly.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedClass(HomeFragment.class.getName()).build();
    }

    public static class SpaceInterceptor extends Interceptor {
        public SpaceInterceptor() {
            // Claims the two File methods by name.
            super(new MethodRef(File.class, "getTotalSpace"), new MethodRef(File.class, "getUsableSpace"));
        }

        public static long getTotalSpace(File file) {
            // Long.getLong returns the property parsed as a long, or the file's own total space
            // when the property is unset or not a number. For example, a test that sets
            // test.totalSpace to "1000" gets 1000 for any file.
            return Long.getLong("test.totalSpace", file.getTotalSpace());
        }

        public static long getUsableSpace(File file) {
            return Long.getLong("test.usableSpace", file.getUsableSpace());
        }

        @Override
        public Function<Object, Object> handle(MethodSignature signature) {
            // Any method other than getTotalSpace is answered as getUsableSpace, which covers the
            // two methods claimed in the constructor.
            return (theClass, file, params) -> signature.methodName.equals("getTotalSpace")
                    ? getTotalSpace((File) file) : getUsableSpace((File) file);
        }

        @Override
        public MethodHandle getMethodHandle(String methodName, MethodType type)
                throws NoSuchMethodException, IllegalAccessException {
            // Resolves the static helper with the same name, taking the File as its only argument,
            // for call sites bound through method handles.
            return MethodHandles.lookup().findStatic(SpaceInterceptor.class, methodName,
                    MethodType.methodType(long.class, File.class));
        }
    }
}
