package com.zentevo.me.movieenglish;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.nio.file.Paths;

import stubserver.StubServer;

/**
 * Runs every test in Robolectric with httpclient 4.5's org.apache.http, not android-all's stubs of it, and
 * starts the stand-in server on the http.proxyPort unless one already answers there.
 */
public class AppTestRunner extends RobolectricTestRunner {

    static {
        try {
            StubServer.start(Integer.getInteger("http.proxyPort"), Paths.get("stubs/server/data"));
        } catch (BindException e) {
            // one already runs
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }
}
