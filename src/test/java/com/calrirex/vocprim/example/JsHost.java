/*
 * The start: does under Robolectric what a phone and React Native do for the app, and no more.
 * It starts the app from its manifest, builds the native modules and view managers from the
 * app's packages, binds MusicService, and runs a script of JavaScript calls, one a line, printing
 * every event that reaches JavaScript. Run: mvn test -Dtest=JsHost -Djs=FILE [-Dmic=IN.wav]
 * [-Dspeaker=OUT.wav]. The script format is in the README.
 */
package com.calrirex.vocprim.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calrirex.vocprim.MainActivity;
import com.calrirex.vocprim.media.service.MusicService;
import com.calrirex.vocprim.react.MainApplication;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.google.android.gms.ads.AdView;
import com.reactnativenavigation.parse.Options;
import com.reactnativenavigation.utils.CommandListener;
import com.reactnativenavigation.viewcontrollers.ViewController;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Under this runner Android classes are shadowed; HostTest builds it directly and gets the same
 * environment from its own runner.
 */
@RunWith(RobolectricTestRunner.class)
public class JsHost {
  /**
   * Group 3 takes everything between the first "(" and the last ")", and is later wrapped in
   * brackets as a JSON array, so "M.f()" gives no arguments and "M.f(1, {"a":2})" gives two.
   */
  private static final Pattern CALL = Pattern.compile("(\\w+)\\.(\\w+)\\((.*)\\)");
  private static final int MIC_SAMPLE_RATE = 22050;

  /**
   * Lines may be added from whichever thread reaches JavaScript; anyone iterating must hold the
   * list's lock, as HostTest.since does.
   */
  public final List<String> events = Collections.synchronizedList(new ArrayList<>());
  /**
   * Every PCM byte written to any AudioTrack, in order of writing, guarded by its own lock.
   */
  public final ByteArrayOutputStream speaker = new ByteArrayOutputStream();
  /**
   * Insertion order follows the app's package order; a later module or manager with the same name
   * replaces the earlier one but keeps its place.
   */
  public final Map<String, NativeModule> modules = new LinkedHashMap<>();
  public final Map<String, ViewManager> viewManagers = new LinkedHashMap<>();
  public MainActivity activity;
  public ReactApplicationContext reactContext;
  private ServiceController<MusicService> serviceController;
  /**
   * Stays 22050 until a write reports its format; it both paces the writes and sets the WAV
   * header.
   */
  private int speakerSampleRate = 22050;
  private int nextViewTag = 1;

  /**
   * Entry point for a scripted run: each trimmed line of the js file runs in turn, and the
   * speaker's sound is saved only after close.
   */
  @Test
  public void run() throws Exception {
    String mic = System.getProperty("mic");
    // The WAV's sample data is passed on as it is, so the file must already be 16-bit mono
    // little-endian at 22050 Hz.
    microphone(mic == null || mic.isEmpty() ? InputStream.nullInputStream()
        : AudioSystem.getAudioInputStream(new File(mic)));
    start();
    for (String line : Files.readAllLines(new File(System.getProperty("js")).toPath())) {
      run(line.trim());
    }
    close();
    String out = System.getProperty("speaker");
    if (out != null && !out.isEmpty()) {
      byte[] pcm = speaker.toByteArray();
      // 16-bit signed little-endian mono, 2 bytes a frame: 44100 bytes become 22050 frames, one
      // second at 22050 Hz.
      AudioFormat format = new AudioFormat(speakerSampleRate, 16, 1, true, false);
      AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length / 2),
          AudioFileFormat.Type.WAVE, new File(out));
    }
  }

  /** The microphone plays this 16-bit mono stream at real time, then silence. */
  public static void microphone(InputStream pcm) {
    // The provider replaces any earlier one, so each test's stream is the one the app's recordings
    // read.
    ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
      @Override
      public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
        try {
          // readNBytes returns 0 at the end of the stream; the rest of the request is zero-filled,
          // so the microphone turns silent instead of running dry.
          int read = Math.max(0, pcm.readNBytes(data, offset, size));
          Arrays.fill(data, offset + read, offset + size, (byte) 0);
          // Sleeps as long as the bytes would take to record: 4096 bytes are 2048 samples, 2048000
          // / 22050 = 92 ms.
          Thread.sleep(size * 1000L / 2 / MIC_SAMPLE_RATE);
        } catch (Exception e) {
          // A failed or interrupted read reports no bytes.
          return 0;
        }
        // Always reports the full request, so the reader never sees a short read.
        return size;
      }
    });
  }

  /** Starts the app, builds its modules and view managers, and binds MusicService. */
  public void start() {
    // Each write to an AudioTrack arrives here on the writing thread and is held back for its
    // playing time, 1024 bytes at 22050 Hz being 512 frames or 23 ms, so a streaming writer is
    // paced like a device.
    ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
      speakerSampleRate = format.getSampleRate();
      synchronized (speaker) {
        speaker.write(data, 0, data.length);
      }
      try {
        Thread.sleep(data.length * 1000L / 2 / speakerSampleRate);
      } catch (InterruptedException e) {
        // Synthesizer.stop interrupts its render thread, which may be sleeping here; restoring the
        // flag lets render's loop see it and end.
        Thread.currentThread().interrupt();
      }
    });
    Application app = RuntimeEnvironment.getApplication();
    // setup takes the activity through create, start and resume; its first content child is
    // printed with the name of its background resource.
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    View screen = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    print("screen " + screen.getClass().getSimpleName() + " background "
        + app.getResources().getResourceName(shadowOf(screen.getBackground()).getCreatedFromResId()));

    reactContext = new ReactApplicationContext(app);
    // receiveEvent calls carry a view tag, an event name and data; any other call is printed by
    // its first two arguments, event name and data, as in "event onNoteListened {midiNumber=69}".
    reactContext.setJavaScript((module, method, args) -> {
      if (method.equals("receiveEvent")) {
        print("viewEvent " + args[0] + " " + args[1] + " " + args[2]);
      } else {
        print("event " + args[0] + " " + args[1]);
      }
    });
    // The media objects of the modules and the service are built in the host's window.
    withMediaSessionOfItsOwn(() -> {
      buildModules((MainApplication) app);
      // create runs MusicService.onCreate, which builds its session and player.
      serviceController = Robolectric.buildService(MusicService.class).create();
      // A bindService to MusicService gets the binder for the browser-service intent, so a media
      // browser in the app connects to this in-process service.
      shadowOf(app).setComponentNameAndServiceForBindService(
          new ComponentName(app, MusicService.class),
          serviceController.get().onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
    });
    run("resume");
  }

  private void buildModules(MainApplication app) {
    // Every module is cast to ReactContextBaseJavaModule to print its constants; one that is not
    // would throw and end start.
    for (ReactPackage reactPackage : app.getReactGateway().getReactNativeHost().getPackages()) {
      for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
        modules.put(module.getName(), module);
        print("module " + module.getName() + " "
            + ((ReactContextBaseJavaModule) module).getConstants());
      }
      for (ViewManager viewManager : reactPackage.createViewManagers(reactContext)) {
        viewManagers.put(viewManager.getName(), viewManager);
        print("viewManager " + viewManager.getName() + " "
            + viewManager.getExportedCustomBubblingEventTypeConstants());
      }
    }
  }

  /**
   * Robolectric's media session service does nothing: the support library runs its own session
   * in-process when it is built while the SDK reads 17.
   */
  private void withMediaSessionOfItsOwn(Runnable action) {
    int sdk = Build.VERSION.SDK_INT;
    // SDK_INT is a static final field, so it can only be changed by reflection.
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 17);
    try {
      action.run();
      // Idling runs what was posted during construction while SDK_INT still reads 17.
      shadowOf(Looper.getMainLooper()).idle();
    } finally {
      // Restored even when the action throws, so later code sees the real level.
      ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }
  }

  /**
   * The React host is destroyed before the service, and the microphone source is cleared so a
   * later test does not read this stream.
   */
  public void close() {
    run("destroy");
    serviceController.destroy();
    ShadowAudioRecord.clearSource();
  }

  /** Runs one line of the script; a call that throws prints the error and the run goes on. */
  public void run(String line) {
    try {
      // Splits into the command word and the rest: "wait 300" gives "wait" and "300".
      String[] words = line.split("\\s+", 2);
      Matcher call = CALL.matcher(line);
      if (line.isEmpty() || line.startsWith("#")) {
        return;
      } else if (words[0].equals("wait")) {
        // Each 10 ms step sleeps in real time and advances the main looper's clock, so background
        // threads and posted tasks move together; "wait 25" takes three steps, 30 ms, and "wait 0"
        // none.
        for (long left = Long.parseLong(words[1]); left > 0; left -= 10) {
          Thread.sleep(10);
          shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
      } else if (words[0].equals("back")) {
        activity.onBackPressed();
        print("back finishing=" + activity.isFinishing() + " destroyed=" + activity.isDestroyed());
      } else if (words[0].equals("pause")) {
        // These reach the React context's lifecycle listeners, not the activity's own callbacks.
        reactContext.onHostPause();
      } else if (words[0].equals("resume")) {
        // Resume runs under SDK 17 for the same reason as start.
        withMediaSessionOfItsOwn(() -> reactContext.onHostResume(activity));
      } else if (words[0].equals("destroy")) {
        reactContext.onHostDestroy();
      } else if (words[0].equals("focusLoss")) {
        // With no focus request made yet, getLastAudioFocusRequest gives null and the line prints
        // an error.
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audioManager).getLastAudioFocusRequest().listener
            .onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
      } else if (words[0].equals("view")) {
        // An unknown manager name, or a view that is not an AdView, throws and is printed as an
        // error.
        View view = viewManagers.get(words[1])
            .createView(nextViewTag++, new ThemedReactContext(reactContext, activity));
        print("view " + view.getId() + " " + words[1] + " " + ((AdView) view).getAdSize());
      } else if (call.matches() && call.group(1).equals("Navigation")) {
        setRoot(new JSONArray("[" + call.group(3) + "]").getJSONObject(0));
      } else if (call.matches()) {
        callModule(call.group(1), call.group(2), new JSONArray("[" + call.group(3) + "]"));
      } else {
        print("unknown line: " + line);
      }
    } catch (Exception e) {
      // Reflection wraps the module's exception in InvocationTargetException; one level is
      // unwrapped so the module's own error is printed.
      Throwable cause = e.getCause() != null ? e.getCause() : e;
      print("error " + cause);
    }
  }

  private void callModule(String moduleName, String methodName, JSONArray args) throws Exception {
    NativeModule module = modules.get(moduleName);
    for (Method method : module.getClass().getMethods()) {
      if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)
          && method.getParameterCount() == args.length()
              + (methodTakesPromise(method) ? 1 : 0)) {
        Object[] values = new Object[method.getParameterCount()];
        Class<?>[] types = method.getParameterTypes();
        for (int i = 0; i < values.length; i++) {
          // Since a Promise can only be last, argument i matches parameter i for all the others.
          values[i] = types[i] == Promise.class ? printingPromise(moduleName + "." + methodName)
              : toJava(args.get(i), types[i]);
        }
        method.invoke(module, values);
        return;
      }
    }
    throw new NoSuchMethodException(moduleName + "." + methodName);
  }

  /**
   * Only a Promise in the last position counts as the extra parameter.
   */
  private static boolean methodTakesPromise(Method method) {
    Class<?>[] types = method.getParameterTypes();
    return types.length > 0 && types[types.length - 1] == Promise.class;
  }

  private Promise printingPromise(String call) {
    return new Promise() {
      @Override
      public void resolve(Object value) {
        // Prints, for example, "resolve Module.method value" with the name of the call.
        print("resolve " + call + " " + value);
      }

      @Override
      public void reject(Throwable error) {
        print("reject " + call + " " + error);
      }
    };
  }

  /** A JSON value as the parameter type that React Native hands the method. */
  public static Object toJava(Object json, Class<?> type) throws Exception {
    // A JSON number is narrowed for int parameters, 2.7 becoming 2; JSON null for an int or double
    // parameter throws ClassCastException.
    if (type == int.class) {
      return ((Number) json).intValue();
    } else if (type == double.class) {
      return ((Number) json).doubleValue();
    } else if (json == JSONObject.NULL) {
      return null;
    } else if (json instanceof JSONObject) {
      JavaOnlyMap map = new JavaOnlyMap();
      // keys() gives an Iterator; the method reference makes it an Iterable for the loop.
      for (String key : (Iterable<String>) ((JSONObject) json)::keys) {
        map.put(key, toJava(((JSONObject) json).get(key), Object.class));
      }
      return map;
    } else if (json instanceof JSONArray) {
      JavaOnlyArray array = new JavaOnlyArray();
      for (int i = 0; i < ((JSONArray) json).length(); i++) {
        array.add(toJava(((JSONArray) json).get(i), Object.class));
      }
      return array;
    }
    // Strings, booleans and numbers for Object parameters come back as parsed.
    return json;
  }

  /** Sets the navigation root: {"id": ..., "waitForRender": bool, "duration": ms}. */
  private void setRoot(JSONObject root) {
    Options options = new Options();
    // Without the key, waitForRender keeps the Options default; a missing duration gives 0 and a
    // missing id an empty string.
    if (root.has("waitForRender")) {
      options.animations.setRoot.waitForRender = new Options.Bool(root.optBoolean("waitForRender"));
    }
    options.animations.setRoot.duration = root.optLong("duration");
    ViewController viewController =
        new ViewController(root.optString("id"), new FrameLayout(activity), options);
    // Whichever outcome the navigator reports is printed.
    activity.getNavigator().setRoot(viewController, new CommandListener() {
      @Override
      public void onSuccess(String childId) {
        print("setRoot success " + childId);
      }

      @Override
      public void onError(String message) {
        print("setRoot error " + message);
      }
    });
    // The alpha is read before the posted onViewAppeared has run, so it shows how the root starts.
    print("root " + viewController.getId() + " alpha " + viewController.getView().getAlpha());
    // The host tells the screen that it appeared once its view has been laid out and drawn.
    viewController.getView().post(viewController::onViewAppeared);
  }

  private void print(String line) {
    // Every printed line is kept for tests as well as written to standard output.
    events.add(line);
    System.out.println(line);
  }
}
