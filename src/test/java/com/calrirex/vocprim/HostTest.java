package com.calrirex.vocprim;

import static org.junit.Assert.assertTrue;

import com.calrirex.vocprim.example.JsHost;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Runs the app as the start does, for tests that go through it. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
  protected JsHost host;

  @Before
  public void startHost() {
    host = new JsHost();
    JsHost.microphone(java.io.InputStream.nullInputStream());
    host.start();
  }

  @After
  public void closeHost() {
    host.close();
  }

  /** Runs the lines, then waits until an event that starts with the prefix has reached JS. */
  protected void runUntil(String prefix, String... lines) {
    int from = host.events.size();
    for (String line : lines) {
      host.run(line);
    }
    for (int waited = 0; waited < 5000 && since(from, prefix).isEmpty(); waited += 10) {
      host.run("wait 10");
    }
    assertTrue("no " + prefix + " in " + host.events, !since(from, prefix).isEmpty());
  }

  /** The printed lines from index on that start with the prefix. */
  protected List<String> since(int from, String prefix) {
    List<String> found = new ArrayList<>();
    synchronized (host.events) {
      for (String line : host.events.subList(from, host.events.size())) {
        if (line.startsWith(prefix)) {
          found.add(line);
        }
      }
    }
    return found;
  }
}
