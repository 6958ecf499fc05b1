/*
 * Handles method-call requests for a native audio engine on Android. onMethodCall dispatches each
 * named request to NativeAudioBridge, to AudioManager, or to a task on one of two single-thread
 * executors, and answers through the result callback. Any exception thrown on the calling thread
 * becomes an engine_error reply. Audio focus, earpiece or speaker routing, stream volume and
 * input-device choice go through AudioManager. The chosen input id and the mixer gains are kept in
 * fields so that startSession can apply them again. Helper methods copy assets into the cache
 * directory, decode MP3 to a temporary WAV, encode WAV to MP3 and publish finished files to the
 * shared Music collection.
 */
package app.audio;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.ConstantsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import ir.fensanor.app.MainActivity;
import ir.zensavex.khanandehshoo.audio.nativebridge.NativeAudioBridge;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AudioEngineChannel implements S4.o_2 {
	private static final String TAG = "AudioEngineChannel";
	private static final String ENGINE_CHANNEL = "ir.zensavex.khanandehshoo/audio_engine";
	/**
	 * readVocalPcm clamps its requested sample count to this ceiling, and uses
	 * DEFAULT_VOCAL_PCM_SAMPLES when maxSamples is absent.
	 */
	private static final int MAX_VOCAL_PCM_SAMPLES = 8192;
	private static final int DEFAULT_VOCAL_PCM_SAMPLES = 2048;
	/**
	 * The value is in microseconds and is used for both dequeue calls in encodeMp3, so each call
	 * waits at most 10 ms before the loop goes round again.
	 */
	private static final long MP3_ENCODER_TIMEOUT_US = 10_000L;
	public final MainActivity activity;
	public final AudioManager audioManager;
	public final AudioFocusListener audioFocusListener = new AudioFocusListener();
	public channels.EventEmitter eventSink;
	public NetworkStateReceiver headsetReceiver;
	/**
	 * This is true only after the last requestAudioFocus was granted. abandonAudioFocus checks it,
	 * so a focus that was never obtained is never released.
	 */
	public boolean audioFocusHeld;
	public float vocalGain = 1.0f;
	public float backingGain = 1.0f;
	public float masterGain = 1.0f;
	/**
	 * Each executor has a single thread, so tasks on ioExecutor run one at a time in submission
	 * order, and the same holds for renderExecutor. A slow file task never delays a renderExecutor
	 * task.
	 */
	public final ExecutorService ioExecutor = Executors.newSingleThreadExecutor(new AudioThreadFactory(0));
	public final ExecutorService renderExecutor = Executors.newSingleThreadExecutor(new AudioThreadFactory(1));
	/**
	 * setBackingTranspose and loadBackingTrack set this flag with compareAndSet(false, true)
	 * before they queue their task. While it is true, onMethodCall refuses the session, preview
	 * and render requests listed at its start.
	 */
	public final AtomicBoolean backingPreparing = new AtomicBoolean(false);
	/**
	 * These stay null until configure has run. The native-library configure case checks both
	 * fields and replies not_initialized while either is null.
	 */
	public Integer sampleRate;
	public Integer bufferSize;
	/**
	 * Null stands for the built-in microphone. Otherwise it holds the numeric AudioDeviceInfo id
	 * that selectInputDevice parsed.
	 */
	public Integer selectedInputId = null;
	/**
	 * Bound to the main looper. The audio device callback is delivered here, and postHeadsetStatus
	 * posts its result here.
	 */
	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	public final S4.q engineChannel;
	public final A4.g_2 headsetStateChannel;
	public final M4.f_2 flutterAssets;
	public final AudioConfigReader audioConfigReader;
	public final AudioDeviceListener deviceCallback;
	/**
	 * This is true only when the earpiece was requested and applyPlaybackRoute reported success.
	 * setSpeakerVolume reads it to decide whether the voice-call stream volume is set as well.
	 */
	public boolean earpieceRouted;
	/**
	 * Built on the first focus request on API 26 and above, then reused, so
	 * abandonAudioFocusRequest receives the same object that was used to request focus.
	 */
	public AudioFocusRequest audioFocusRequest;

	public AudioEngineChannel(MainActivity activity, J4.c_2 flutterEngine) {
		Intrinsics.checkNotNullParameter(activity, "context");
		Intrinsics.checkNotNullParameter(flutterEngine, "flutterEngine");
		this.activity = activity;
		final K4.b_2 dartExecutor = flutterEngine.c;
		this.engineChannel = new S4.q((A0.c_2) dartExecutor.o, ENGINE_CHANNEL);
		this.headsetStateChannel = new A4.g_2((A0.c_2) dartExecutor.o, "ir.zensavex.khanandehshoo/headset_state");
		this.flutterAssets = (M4.f_2) A4.g_2.b0().l;
		this.audioConfigReader = new AudioConfigReader(activity);
		// getSystemService may return something other than an AudioManager, or null. In that case
		// audioManager stays null, and every method that uses it checks for null first.
		Object systemServiceVar = activity.getSystemService("audio");
		AudioManager audioManagerVar;
		if (systemServiceVar instanceof AudioManager) {
			audioManagerVar = (AudioManager) systemServiceVar;
		} else {
			audioManagerVar = null;
		}
		this.audioManager = audioManagerVar;
		// Headset state events
		AudioConfigReader headsetStreamHandler = new AudioConfigReader(this, 10);
		this.deviceCallback = new AudioDeviceListener(this, 0);
		engineChannel.b(this);
		headsetStateChannel.i0(headsetStreamHandler);
		// With an AudioManager, device changes arrive through deviceCallback on mainHandler.
		// Without one, a broadcast receiver is registered for wired headset plug events and
		// Bluetooth headset connection changes instead.
		if (audioManager != null) {
			audioManager.registerAudioDeviceCallback(this.deviceCallback, mainHandler);
		} else if (this.headsetReceiver == null) {
			this.headsetReceiver = new NetworkStateReceiver(this, 0);
			IntentFilter intentFilter = new IntentFilter("android.intent.action.HEADSET_PLUG");
			intentFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
			activity.registerReceiver(this.headsetReceiver, intentFilter);
		}
	}

	public final boolean isHeadsetConnected() {
		AudioManager audioManagerVar = this.audioManager;
		if (audioManagerVar == null) {
			return false;
		}
		// Walks the output devices and stops at the first one whose type is a wired, Bluetooth
		// A2DP or SCO, or USB output. With no AudioManager it returns false without asking the
		// system.
		AudioDeviceInfo[] audioDeviceInfos = audioManagerVar.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
		Intrinsics.checkNotNull(audioDeviceInfos);
		boolean headsetFound = false;
		int deviceInfoLength = audioDeviceInfos.length;
		int deviceInfo = 0;
		while (true) {
			if (deviceInfo >= deviceInfoLength) {
				break;
			}
			AudioDeviceInfo deviceInfoVar = audioDeviceInfos[deviceInfo];
			if (deviceInfoVar.getType() != AudioDeviceInfo.TYPE_WIRED_HEADSET
					&& deviceInfoVar.getType() != AudioDeviceInfo.TYPE_WIRED_HEADPHONES
					&& deviceInfoVar.getType() != AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
					&& deviceInfoVar.getType() != AudioDeviceInfo.TYPE_BLUETOOTH_SCO
					&& deviceInfoVar.getType() != AudioDeviceInfo.TYPE_USB_HEADSET
					&& deviceInfoVar.getType() != AudioDeviceInfo.TYPE_USB_DEVICE) {
				deviceInfo++;
			} else {
				headsetFound = true;
				break;
			}
		}
		return headsetFound;
	}

	/**
	 * The headset check runs on the calling thread. Only the resulting flag is handed to
	 * FlagDispatchTask, which is posted to the main-looper handler.
	 */
	public static void postHeadsetStatus(AudioEngineChannel channel) {
		boolean connected = channel.isHeadsetConnected();
		channel.mainHandler.post(new FlagDispatchTask(channel, connected, 0));
	}

	@Override
	public final void onMethodCall(S4.n_2 methodCall, channel.Callback result) {
		Intrinsics.checkNotNullParameter(methodCall, "call");
		String method = methodCall.a;
		// While a backing track is being prepared, configure, startSession, resumeSession,
		// startPreview and renderMix are refused with a busy error. Every other method still runs,
		// including stop and the clip edits.
		if (backingPreparing.get()) {
			List coalescingMethodsList = CollectionsKt.listOf(new String[]{"configure", "startSession", "resumeSession", "startPreview", "renderMix"});
			if (coalescingMethodsList.contains(method)) {
				result.error("busy", "Backing track is being prepared", null);
				return;
			}
		}

		// This catch covers only work done on this thread. A wrong argument type, such as a Double
		// where an Integer is cast, throws ClassCastException and is reported as engine_error.
		// Failures inside queued executor tasks are not caught here.
		try {
		if (method == null) {
			result.notImplemented();
			return;
		}
		switch (method) {
				case "configure":
					// The chosen sample rate and buffer size are passed to NativeAudioBridge.init
					// and also stored, because the later native-library configure case needs both.
					// Only the sample rate is returned to the caller.
					AudioConfig audioConfig = this.audioConfigReader.readConfig();
					int bufferSize = audioConfig.bufferSize;
					int sampleRate = audioConfig.sampleRate;
					NativeAudioBridge.INSTANCE.init(sampleRate, bufferSize);
					this.sampleRate = sampleRate;
					this.bufferSize = bufferSize;
					Integer valueOf = Integer.valueOf(sampleRate);
					Map configuredRate = MapsKt.mapOf(new Pair("sampleRate", valueOf));
					result.success(configuredRate);
					return;
				case "startSession":
					// Focus is requested first, but recording starts whatever the focus outcome.
					// The stored input device and mixer gains are pushed again so that values set
					// before the session take effect.
					this.requestAudioFocus();
					NativeAudioBridge nativeAudioBridge = NativeAudioBridge.INSTANCE;
					nativeAudioBridge.setPreferredInputDevice(this.selectedInputId);
					nativeAudioBridge.setMixerLevels(this.vocalGain, this.backingGain, this.masterGain);
					nativeAudioBridge.startRecording();
					result.success(null);
					return;
				case "pauseSession":
					NativeAudioBridge.INSTANCE.pauseRecording();
					result.success(null);
					return;
				case "resumeSession":
					this.requestAudioFocus();
					NativeAudioBridge.INSTANCE.resumeRecording();
					result.success(null);
					return;
				case "stop":
					// The engine is stopped before focus is released.
					NativeAudioBridge.INSTANCE.stopEngine();
					this.abandonAudioFocus();
					result.success(null);
					return;
				case "startPreview":
					if (this.backingPreparing.get()) {
						result.error("preview_busy", "Backing track is still being prepared", null);
						return;
					}
					this.requestAudioFocus();
					// If the native preview does not start, the focus just requested is released
					// again before the error reply.
					if (NativeAudioBridge.INSTANCE.startPreview()) {
						result.success(null);
						return;
					}
					this.abandonAudioFocus();
					result.error("preview_failed", "Unable to start preview", null);
					return;
				case "stopPreview":
					NativeAudioBridge.INSTANCE.stopPreview();
					this.abandonAudioFocus();
					result.success(null);
					return;
				case "superpoweredConfigure":
					Integer sampleRateNow = this.sampleRate;
					Integer bufferSizeNow = this.bufferSize;
					// Both values come from an earlier configure call. For example, after
					// configure stored 48000 and 256, they are passed on together with the cache
					// directory path.
					if (sampleRateNow != null && bufferSizeNow != null) {
						String licenseObject = (String) methodCall.a("license");
						String resolvedLicense = licenseObject != null ? licenseObject : "ExampleLicenseKey-WillExpire-OnNextUpdate";
						String cacheDir = this.activity.getCacheDir().getAbsolutePath();
						Intrinsics.checkNotNull(cacheDir);
						NativeAudioBridge.INSTANCE.configureSuperpowered((int) sampleRateNow, (int) bufferSizeNow, resolvedLicense, cacheDir);
						result.success(null);
						return;
					}
					result.error("not_initialized", "Call configure() before configuring Superpowered", null);
					return;
				case "superpoweredLoad":
					String path = (String) methodCall.a("path");
					if (path != null && !StringsKt.isBlank(path)) {
						Boolean assetMapped = (Boolean) methodCall.a("asset");
						boolean sourceIsAsset = assetMapped != null ? assetMapped.booleanValue() : false;
						String resolvedPath = path;
						// When asset is true, path is an asset key: the asset is first copied into
						// the cache directory, and the copy's absolute path is loaded. A failed
						// copy is logged and reported with the exception message.
						if (sourceIsAsset) {
							try {
								resolvedPath = this.copyAssetToCache(path);
							} catch (Exception e1) {
								Log.e(TAG, "Failed to prepare Superpowered source", e1);
								result.error("superpowered_load_failed", e1.getMessage(), null);
								return;
							}
						}
						// The resolved path is sent as the error details, so the caller can see
						// which file was refused.
						if (!NativeAudioBridge.INSTANCE.loadSuperpoweredTrack(resolvedPath)) {
							result.error("superpowered_load_failed", "Unable to load source", resolvedPath);
							return;
						}
						Boolean trueValue = Boolean.TRUE;
						result.success(trueValue);
						return;
					}
					result.error("invalid_args", "Missing path for Superpowered load", null);
					return;
				case "superpoweredStart":
					this.requestAudioFocus();
					NativeAudioBridge.INSTANCE.startSuperpowered();
					result.success(null);
					return;
				case "superpoweredPause":
					NativeAudioBridge.INSTANCE.pauseSuperpowered();
					result.success(null);
					return;
				case "superpoweredStop":
					NativeAudioBridge.INSTANCE.stopSuperpowered();
					this.abandonAudioFocus();
					result.success(null);
					return;
				case "superpoweredSeek":
					Double seekPositionArg = (Double) methodCall.a("position");
					// A missing position seeks to 0.0.
					double seekPosition = 0.0;
					if (seekPositionArg != null) {
						seekPosition = seekPositionArg.doubleValue();
					}
					NativeAudioBridge.INSTANCE.seekSuperpowered(seekPosition);
					result.success(null);
					return;
				case "superpoweredSetTempo":
					Double tempoArg = (Double) methodCall.a("rate");
					// A missing rate leaves the tempo at 1.0.
					double tempo = 1.0;
					if (tempoArg != null) {
						tempo = tempoArg.doubleValue();
					}
					NativeAudioBridge.INSTANCE.setSuperpoweredTempo(tempo);
					result.success(null);
					return;
				case "superpoweredSetPitch":
					Integer pitchArg = (Integer) methodCall.a("cents");
					// cents is cast to Integer, so a fractional value sent from the caller throws
					// ClassCastException and ends as engine_error. A missing value sets the pitch
					// to 0.
					int pitchCents = pitchArg != null ? pitchArg.intValue() : 0;
					NativeAudioBridge.INSTANCE.setSuperpoweredPitch(pitchCents);
					result.success(null);
					return;
				case "superpoweredState":
					Map superState = NativeAudioBridge.INSTANCE.getSuperpoweredState();
					// A null native state is replaced by an empty map, so the caller always
					// receives a map.
					if (superState == null) {
						superState = MapsKt.emptyMap();
					}
					result.success(superState);
					return;
				case "getTransportState":
					// The result is handed to the task on renderExecutor and nothing is replied
					// here. Transport queries therefore queue behind any pending readVocalPcm work
					// on that thread.
					this.renderExecutor.execute(new AudioEngineTask(0, result, this));
					return;
				case "seekTransport":
					Double transportPositionArg = (Double) methodCall.a("position");
					double transportPosition = transportPositionArg != null ? transportPositionArg.doubleValue() : 0.0;
					NativeAudioBridge.INSTANCE.seekTransport(transportPosition);
					result.success(null);
					return;
				case "loadClips":
					List clipsArgument = (List) methodCall.a("clips");
					// A missing clips argument is sent as an empty list, and the native Boolean is
					// returned as it is.
					List clips = clipsArgument == null ? CollectionsKt.emptyList() : clipsArgument;
					Boolean loadRender = NativeAudioBridge.INSTANCE.loadClips(clips);
					result.success(loadRender);
					return;
				case "clearClips":
					NativeAudioBridge.INSTANCE.clearClips();
					result.success(null);
					return;
				case "updateClipOffset":
					String clipId = (String) methodCall.a("clipId");
					Double offsetArg = (Double) methodCall.a("deltaSeconds");
					// A missing deltaSeconds defaults to 0.0. The clip id is then required to be
					// non-blank before the native call.
					double delta = offsetArg != null ? offsetArg.doubleValue() : 0.0;
					if (clipId != null && !StringsKt.isBlank(clipId)) {
						Boolean success = NativeAudioBridge.INSTANCE.setClipOffset(clipId, delta);
						result.success(success);
						return;
					}
					result.error("invalid_args", "Missing clipId", null);
					return;
				case "listClips":
					List clipList = NativeAudioBridge.INSTANCE.listClips();
					result.success(clipList);
					return;
				case "updateClipEnvelope":
					String envelopeClipId = (String) methodCall.a("clipId");
					Double gain = (Double) methodCall.a("gain");
					// gain is checked before clipId, so a request missing both is answered with
					// Missing gain. The fades and offset default to 0.0 each, and gain is narrowed
					// to float.
					if (gain != null) {
						Double fadeInArg = (Double) methodCall.a("fadeInSeconds");
						double fadeIn = fadeInArg != null ? fadeInArg.doubleValue() : 0.0;
						Double fadeOutArg = (Double) methodCall.a("fadeOutSeconds");
						double fadeOut = fadeOutArg != null ? fadeOutArg.doubleValue() : 0.0;
						Double startPointArg = (Double) methodCall.a("offsetSeconds");
						double startPoint = startPointArg != null ? startPointArg.doubleValue() : 0.0;
						if (envelopeClipId != null && !StringsKt.isBlank(envelopeClipId)) {
							Boolean envelopeApplied = NativeAudioBridge.INSTANCE.setClipEnvelope(envelopeClipId, (float) gain.doubleValue(), fadeIn, fadeOut, startPoint);
							result.success(envelopeApplied);
							return;
						}
						result.error("invalid_args", "Missing clipId", null);
						return;
					}
					result.error("invalid_args", "Missing gain", null);
					return;
				case "splitClip":
					String splitClipId = (String) methodCall.a("clipId");
					Double splitPositionArg = (Double) methodCall.a("positionSeconds");
					double splitPositionSeconds = splitPositionArg != null ? splitPositionArg.doubleValue() : 0.0;
					if (splitClipId != null && !StringsKt.isBlank(splitClipId)) {
						Boolean splitResult = NativeAudioBridge.INSTANCE.splitClip(splitClipId, splitPositionSeconds);
						result.success(splitResult);
						return;
					}
					result.error("invalid_args", "Missing clipId", null);
					return;
				case "undoTimeline":
					Boolean undoResult = NativeAudioBridge.INSTANCE.undoTimeline();
					result.success(undoResult);
					return;
				case "redoTimeline":
					Boolean redoResult = NativeAudioBridge.INSTANCE.redoTimeline();
					result.success(redoResult);
					return;
				case "historyState":
					// Both flags are read from the native side at call time and returned together
					// as canUndo and canRedo.
					Pair[] mapPairs = new Pair[]{new Pair("canUndo", NativeAudioBridge.INSTANCE.canUndo()), new Pair("canRedo", NativeAudioBridge.INSTANCE.canRedo())};
					Map historyState = MapsKt.mapOf(mapPairs);
					result.success(historyState);
					return;
				case "setClipGain":
					String gainClipId = (String) methodCall.a("clipId");
					Double gainValue = (Double) methodCall.a("gain");
					// As in updateClipEnvelope, a missing gain is reported before a missing
					// clipId.
					if (gainValue != null) {
						if (gainClipId != null && !StringsKt.isBlank(gainClipId)) {
							Boolean gainResult = NativeAudioBridge.INSTANCE.setClipGain(gainClipId, (float) gainValue.doubleValue());
							result.success(gainResult);
							return;
						}
						result.error("invalid_args", "Missing clipId", null);
						return;
					}
					result.error("invalid_args", "Missing gain", null);
					return;
				case "deleteClip":
					String deleteClipId = (String) methodCall.a("clipId");
					if (deleteClipId != null && !StringsKt.isBlank(deleteClipId)) {
						Boolean removed = NativeAudioBridge.INSTANCE.removeClip(deleteClipId);
						result.success(removed);
						return;
					}
					result.error("invalid_args", "Missing clipId", null);
					return;
				case "setMonoMonitor":
					NativeAudioBridge nativeAudioBridgeInstance = NativeAudioBridge.INSTANCE;
					Boolean enabled = (Boolean) methodCall.a("enabled");
					boolean isEnabled = enabled != null ? enabled.booleanValue() : false;
					nativeAudioBridgeInstance.setMonoMonitor(isEnabled);
					result.success(null);
					return;
				case "setMonitorEffectsBypass":
					Boolean ignoreEnabled = (Boolean) methodCall.a("ignore");
					// When ignore is absent, effects bypass defaults to true.
					boolean ignoreEffects = ignoreEnabled != null ? ignoreEnabled.booleanValue() : true;
					NativeAudioBridge.INSTANCE.setMonitorEffectsBypass(ignoreEffects);
					result.success(null);
					return;
				case "setMonitorVocalDuringRecording":
					Boolean mutedVocalEnabled = (Boolean) methodCall.a("enabled");
					// When enabled is absent, this defaults to true, unlike setMonoMonitor, which
					// defaults to false.
					boolean muteVocal = mutedVocalEnabled != null ? mutedVocalEnabled.booleanValue() : true;
					NativeAudioBridge.INSTANCE.setMonitorVocalDuringRecording(muteVocal);
					result.success(null);
					return;
				case "setPlaybackRoute":
					Boolean earpieceArgument = (Boolean) methodCall.a("earpiece");
					boolean useEarpiece = earpieceArgument != null ? earpieceArgument.booleanValue() : false;
					// The reply is applyPlaybackRoute's result, while earpieceRouted also requires
					// the earpiece to have been asked for. For example, a speaker request returns
					// true but leaves earpieceRouted false, and the native communication playback
					// flag is set to false.
					boolean routedToBuiltInEarpiece = this.applyPlaybackRoute(useEarpiece);
					this.earpieceRouted = useEarpiece && routedToBuiltInEarpiece;
					NativeAudioBridge.INSTANCE.setCommunicationPlaybackEnabled(this.earpieceRouted);
					Boolean applied = routedToBuiltInEarpiece;
					result.success(applied);
					return;
				case "setBackingTranspose":
					Integer semitones = (Integer) methodCall.a("semitones");
					// Accepts -6 to 6 inclusive. For example, 7 or -7 is rejected, and so is a
					// missing value.
					if (semitones == null || semitones < -6 || semitones >= 7) {
						result.error("invalid_args", "Pitch must be between -6 and 6 semitones", null);
						return;
					}
					// compareAndSet makes the busy check and the claim one step, so two transpose
					// or load requests cannot both start preparing. The result is handed to the
					// queued task.
					if (!this.backingPreparing.compareAndSet(false, true)) {
						result.error("busy", "Backing track is being prepared", null);
						return;
					}
					this.ioExecutor.execute(new app.transfer.DeferredTask(semitones, this, result, 1));
					return;
				case "loadBackingTrack":
					String backingPath = (String) methodCall.a("path");
					if (backingPath == null || StringsKt.isBlank(backingPath)) {
						result.error("invalid_args", "Missing backing track path", null);
						return;
					}
					// Shares the backingPreparing claim with setBackingTranspose, so only one
					// backing preparation can be in flight at a time.
					if (!backingPreparing.compareAndSet(false, true)) {
						result.error("busy", "Backing track is already being prepared", null);
						return;
					}
					ioExecutor.execute(new ChannelTask(backingPath, this, result, 2));
					return;
				case "updateLyricCues":
					List timestamps = (List) methodCall.a("timestamps");
					List timestampList;
					if (timestamps != null) {
						// Each Number is truncated to a long. For example, 1500.9 becomes 1500. A
						// missing list is sent as an empty list.
						ArrayList<Long> destinationList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(timestamps, 10));
						timestampList = destinationList;
						for (Number timestamp : (Iterable<Number>) timestamps) {
							destinationList.add(Long.valueOf(timestamp.longValue()));
						}
					} else {
						timestampList = CollectionsKt.emptyList();
					}
					NativeAudioBridge.INSTANCE.updateLyricCues(timestampList);
					result.success(null);
					return;
				case "applyEffectParameter":
					String effectId = (String) methodCall.a("effectId");
					String parameterId = (String) methodCall.a("parameterId");
					Double parameterValue = (Double) methodCall.a("value");
					// All three values are required, and the value is narrowed to float.
					if (effectId != null && parameterId != null && parameterValue != null) {
						NativeAudioBridge.INSTANCE.setEffectParameter(effectId, parameterId, (float) parameterValue.doubleValue());
						result.success(null);
						return;
					}
					result.error("invalid_args", "Missing effect parameter data", null);
					return;
				case "setEffectBypass":
					String bypassEffectId = (String) methodCall.a("effectId");
					Boolean bypassFlag = (Boolean) methodCall.a("bypass");
					// A missing bypass flag is sent as false. Only effectId is required.
					boolean bypass = bypassFlag != null ? bypassFlag.booleanValue() : false;
					if (bypassEffectId != null) {
						NativeAudioBridge.INSTANCE.setEffectBypass(bypassEffectId, bypass);
						result.success(null);
						return;
					}
					result.error("invalid_args", "Missing effectId", null);
					return;
				case "setMixerLevels":
					Double vocalLevel = (Double) methodCall.a("vocal");
					// Any level left out is reset to 1.0 rather than kept. For example, sending
					// only vocal 0.5 also sets backing and master back to 1.0. The stored values
					// are reused by startSession.
					this.vocalGain = (float) (vocalLevel != null ? vocalLevel.doubleValue() : 1.0);
					Double backingLevel = (Double) methodCall.a("backing");
					this.backingGain = (float) (backingLevel != null ? backingLevel.doubleValue() : 1.0);
					Double masterLevel = (Double) methodCall.a("master");
					this.masterGain = (float) (masterLevel != null ? masterLevel.doubleValue() : 1.0);
					NativeAudioBridge.INSTANCE.setMixerLevels(this.vocalGain, this.backingGain, this.masterGain);
					result.success(null);
					return;
				case "readVocalPcm":
					Integer maxSamples = (Integer) methodCall.a("maxSamples");
					// Clamped to the range 0 to 8192. For example, 20000 becomes 8192, -5 becomes
					// 0, and a missing value becomes 2048. The read runs on renderExecutor.
					int sampleCount = RangesKt.coerceIn(maxSamples != null ? maxSamples.intValue() : DEFAULT_VOCAL_PCM_SAMPLES, 0, MAX_VOCAL_PCM_SAMPLES);
					this.renderExecutor.execute(new app.audio.task.ChannelTask(sampleCount, result, this));
					return;
				case "getBackingWaveform":
					this.ioExecutor.execute(new AudioEngineTask(1, result, this));
					return;
				case "setSpeakerVolume":
					if (this.audioManager == null) {
						result.error("audio_unavailable", "AudioManager unavailable", null);
						return;
					}
					Double levelArgument = (Double) methodCall.a("level");
					if (levelArgument == null) {
						result.error("invalid_args", "Missing level", null);
						return;
					}
					// Only the top is capped here; the lower bound comes from the clamp below. For
					// example, level 0.5 with a maximum of 15 gives (int)7.5 = 7, and -0.2 gives
					// -3, which is clamped to 0.
					double speakerLevel = RangesKt.coerceAtMost((double) levelArgument, 1.0);
					// A maximum of zero or less would leave no usable
					// range, so it is reported as unavailable.
					int maxMusicVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					if (maxMusicVolume <= 0) {
						result.error("audio_unavailable", "Invalid stream max volume", null);
						return;
					}
					int targetVolume = RangesKt.coerceIn((int) (maxMusicVolume * speakerLevel), 0, maxMusicVolume);
					this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 0);
					// When the earpiece route is active or the mode is in-communication, the
					// voice-call stream is scaled the same way against its own maximum.
					if (this.earpieceRouted || this.audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
						int maxCommunicationVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
						if (maxCommunicationVolume > 0) {
							int communicationVolume = RangesKt.coerceIn((int) (speakerLevel * maxCommunicationVolume), 0, maxCommunicationVolume);
							this.audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, communicationVolume, 0);
						}
					}
					result.success(null);
					return;
				case "setBackingProtectionEnabled":
					Boolean protectionFlag = (Boolean) methodCall.a("enabled");
					boolean protect = protectionFlag != null ? protectionFlag.booleanValue() : false;
					// Below API 29 nothing is changed, yet the call still replies success.
					if (Build.VERSION.SDK_INT >= 29 && this.audioManager != null) {
						this.audioManager.setAllowedCapturePolicy(protect ? AudioAttributes.ALLOW_CAPTURE_BY_NONE : AudioAttributes.ALLOW_CAPTURE_BY_ALL);
					}
					result.success(null);
					return;
				case "renderMix": {
					// The requested path is reduced to a bare name without its directory or
					// extension. Artist, title, album and coverPath are trimmed, and a blank value
					// becomes null.
					String mixPath = resolveExportName((String) methodCall.a("path"));
					String artist = (String) methodCall.a("artist");
					if (artist != null) {
						artist = StringsKt.trim(artist).toString();
						if (artist.length() <= 0) {
							artist = null;
						}
					}
					String title = (String) methodCall.a("title");
					if (title != null) {
						title = StringsKt.trim(title).toString();
						if (title.length() <= 0) {
							title = null;
						}
					}
					String album = (String) methodCall.a("album");
					if (album != null) {
						album = StringsKt.trim(album).toString();
						if (album.length() <= 0) {
							album = null;
						}
					}
					String coverPath = (String) methodCall.a("coverPath");
					if (coverPath != null) {
						coverPath = StringsKt.trim(coverPath).toString();
						if (coverPath.length() <= 0) {
							coverPath = null;
						}
					}
					// The render and export run on ioExecutor, and the result is handed to
					// MixExportTask.
					ioExecutor.execute(new MixExportTask(this, mixPath, title, artist, album, coverPath, result));
					return;
				}
				case "renderMixToFile":
					String publicMixPath = (String) methodCall.a("path");
					if (publicMixPath == null || StringsKt.isBlank(publicMixPath)) {
						result.error("invalid_args", "Missing path", null);
						return;
					}
					// Only a non-blank path is required. The work and the reply are left to the
					// queued task.
					ioExecutor.execute(new ChannelTask(this, publicMixPath, result));
					return;
				case "applyAudioWatermark": {
					String wavPath = (String) methodCall.a("wavPath");
					String outputPath = (String) methodCall.a("outputPath");
					String assetPath = (String) methodCall.a("assetPath");
					Double gainArg = (Double) methodCall.a("gain");
					// A missing gain defaults to 0.42. All three paths must be non-blank before
					// the task is queued.
					float watermarkGain = (float) (gainArg != null ? gainArg.doubleValue() : 0.42);
					if (wavPath != null && !StringsKt.isBlank(wavPath) && outputPath != null && !StringsKt.isBlank(outputPath) && assetPath != null && !StringsKt.isBlank(assetPath)) {
						ioExecutor.execute(new WatermarkTask(this, wavPath, outputPath, assetPath, watermarkGain, result));
						return;
					}
					result.error("invalid_args", "Missing watermark arguments", null);
					return;
				}
				case "exportClips":
					String clipsFolder = (String) methodCall.a("directory");
					if (clipsFolder == null || StringsKt.isBlank(clipsFolder)) {
						result.error("invalid_args", "Missing export directory", null);
						return;
					}
					// The export directory is required to be non-blank, and the work runs on
					// ioExecutor.
					ioExecutor.execute(new ChannelTask(clipsFolder, this, result, 0));
					return;
				case "applyExportProtectionMask":
					String maskInputPath = (String) methodCall.a("wavPath");
					String maskOutputPath = (String) methodCall.a("outputPath");
					List intervals = (List) methodCall.a("keepIntervals");
					Iterable intervalSource = intervals == null ? CollectionsKt.emptyList() : intervals;
					Number fadeArg = (Number) methodCall.a("fadeMilliseconds");
					// A missing fade defaults to 180 ms, and any value is clamped to the range 20
					// to 1000. For example, 5 becomes 20.
					int fadeMillis = RangesKt.coerceIn(fadeArg != null ? fadeArg.intValue() : 180, 20, 1000);
					if (maskInputPath != null && !StringsKt.isBlank(maskInputPath) && maskOutputPath != null && !StringsKt.isBlank(maskOutputPath)) {
						ArrayList<Pair> intervalTasks = new ArrayList<>();
						// Each element is cast to Map, so a non-map entry throws and the request
						// ends as engine_error.
						for (Map interval : (Iterable<Map>) intervalSource) {
							Pair pairResult = null;
							Object from = interval.get("start");
							Number startNumber = from instanceof Number ? (Number) from : null;
							Double start = null;
							if (startNumber != null) {
								start = Double.valueOf(startNumber.doubleValue());
							}
							Object to = interval.get("end");
							Number endNumber = to instanceof Number ? (Number) to : null;
							Double end = null;
							if (endNumber != null) {
								end = Double.valueOf(endNumber.doubleValue());
							}
							// Intervals with a missing or non-numeric bound, or with end not after
							// start, are dropped. Negative bounds are raised to 0. For example,
							// start -1.5 and end 4 become the pair (0.0, 4.0).
							if (start != null && end != null && !(end.doubleValue() <= start.doubleValue())) {
								double safeStart = start.doubleValue() < 0.0 ? 0.0 : start.doubleValue();
								double safeEnd = end.doubleValue() < 0.0 ? 0.0 : end.doubleValue();
								Double startSeconds = safeStart;
								Double endSeconds = safeEnd;
								pairResult = new Pair(startSeconds, endSeconds);
							}
							if (pairResult != null) {
								intervalTasks.add(pairResult);
							}
						}
						ioExecutor.execute(new ExportMaskTask(maskInputPath, maskOutputPath, intervalTasks, fadeMillis, this, result));
						return;
					}
					result.error("invalid_args", "Missing protection-mask arguments", null);
					return;
				case "persistTaggedMix": {
					String providedPath = (String) methodCall.a("path");
					String displayName = (String) methodCall.a("displayName");
					if (providedPath == null || StringsKt.isBlank(providedPath)) {
						result.error("invalid_args", "Missing path", null);
						return;
					}
					File taggedMixSource = new File(providedPath);
					if (!taggedMixSource.exists()) {
						result.error("not_found", "Mix file not found", providedPath);
						return;
					}
					// The base name is the trimmed displayName, or the source file name without
					// its extension. The extension is the source's own, lowercased, or mp3 when
					// the source has none.
					String base = displayName != null ? StringsKt.trim(displayName).toString() : null;
					String baseName = (base == null || base.length() == 0) ? null : base;
					if (baseName == null) {
						baseName = FilesKt.getNameWithoutExtension(taggedMixSource);
					}
					String extension = FilesKt.getExtension(taggedMixSource).toLowerCase(Locale.ROOT);
					String resolvedExtension = extension.length() > 0 ? extension : "mp3";
					// The suffix test ignores case. For example, displayName My Song with source
					// take.WAV gives My Song.wav, while displayName Song.WAV is kept as it is.
					if (!StringsKt.endsWith(baseName, ".".concat(resolvedExtension), true)) {
						baseName = baseName + "." + resolvedExtension;
					}
					Boolean fallbackFlag = (Boolean) methodCall.a("applyId3Fallback");
					boolean applyId3Fallback = fallbackFlag != null ? fallbackFlag.booleanValue() : false;
					String contributorName = (String) methodCall.a("artist");
					String artist = contributorName != null ? StringsKt.trim(contributorName).toString() : null;
					if (artist != null && artist.length() <= 0) {
						artist = null;
					}
					String trackTitle = (String) methodCall.a("title");
					String title = trackTitle != null ? StringsKt.trim(trackTitle).toString() : null;
					if (title != null && title.length() <= 0) {
						title = null;
					}
					String collection = (String) methodCall.a("album");
					String albumName = collection != null ? StringsKt.trim(collection).toString() : null;
					if (albumName != null && albumName.length() <= 0) {
						albumName = null;
					}
					String releaseYear = (String) methodCall.a("year");
					String year = releaseYear != null ? StringsKt.trim(releaseYear).toString() : null;
					if (year != null && year.length() <= 0) {
						year = null;
					}
					String artworkPath = (String) methodCall.a("coverPath");
					String cover = artworkPath != null ? StringsKt.trim(artworkPath).toString() : null;
					if (cover != null && cover.length() <= 0) {
						cover = null;
					}
					// Each tag field has been trimmed, and a blank one becomes null, so only
					// supplied values are carried.
					MixMetadata trackMetadata = new MixMetadata(title, artist, albumName, year, cover);
					PersistTaggedMixTask persistTask = new PersistTaggedMixTask(resolvedExtension, this, baseName, trackMetadata, taggedMixSource, applyId3Fallback, result);
					ioExecutor.execute(persistTask);
					return;
				}
				case "listInputDevices":
					ArrayList<Map<String, Object>> inputDevices = listInputDevices();
					result.success(inputDevices);
					return;
				case "scanMedia":
					String scanPath = (String) methodCall.a("path");
					if (scanPath == null || StringsKt.isBlank(scanPath)) {
						result.error("invalid_args", "Missing path", null);
						return;
					}
					// Ask the media scanner to index the file
					MediaScannerConnection.scanFile(this.activity, new String[]{ scanPath }, null, null);
					result.success(null);
					return;
				case "selectInputDevice":
					selectInputDevice((String) methodCall.a("deviceId"), result);
					return;
				case "isHeadsetConnected":
					Boolean hasHeadset = isHeadsetConnected();
					result.success(hasHeadset);
					return;
			default:
				result.notImplemented();
		}
		} catch (Exception e) {
			Log.e(TAG, "Error handling method " + method, e);
			result.error("engine_error", e.getMessage(), null);
		}
	}

	public final void requestAudioFocus() {
		int focusResult;
		AudioManager manager = this.audioManager;
		if (manager == null) {
			return;
		}
		if (Build.VERSION.SDK_INT >= 26) {
			AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
			// On API 26 and above the request is built once, asking for AUDIOFOCUS_GAIN with media
			// and music attributes, and the same request is reused afterwards.
			if (this.audioFocusRequest == null) {
				this.audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(audioAttributes).setOnAudioFocusChangeListener(this.audioFocusListener).build();
			}
			AudioFocusRequest request = this.audioFocusRequest;
			Intrinsics.checkNotNull(request);
			focusResult = manager.requestAudioFocus(request);
		} else {
			// Before API 26 the listener itself identifies the focus holder, which is why
			// abandonAudioFocus passes the same listener.
			focusResult = manager.requestAudioFocus(this.audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		}
		// A delayed or failed result leaves audioFocusHeld false.
		this.audioFocusHeld = focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	public final void abandonAudioFocus() {
		AudioManager audioManager;
		// Nothing happens unless focus is currently held. The flag is cleared even on API 26 and
		// above when no request object exists.
		if (this.audioFocusHeld && (audioManager = this.audioManager) != null) {
			if (Build.VERSION.SDK_INT >= 26) {
				AudioFocusRequest audioFocusRequest = this.audioFocusRequest;
				if (audioFocusRequest != null) {
					audioManager.abandonAudioFocusRequest(audioFocusRequest);
				}
			} else {
				audioManager.abandonAudioFocus(this.audioFocusListener);
			}
			this.audioFocusHeld = false;
		}
	}

	public final void applyAudioWatermark(File wavFile, File outputFile, String assetPath, float gain) throws IOException {
		if (!wavFile.exists()) {
			throw new IOException("Source WAV not found: " + wavFile.getAbsolutePath());
		}
		// The asset is copied to the cache and turned into a WAV when it is MP3, then mixed into
		// the output at the given gain. The cached asset copy stays in the cache directory.
		String cachedAsset = copyAssetToCache(assetPath);
		String watermarkPath = prepareWavSource(cachedAsset);
		File watermarkFile = new File(watermarkPath);
		try {
			WavFiles.mixWatermark(wavFile, outputFile, watermarkFile, gain);
		} finally {
			// Only a freshly decoded temporary WAV is removed
			if (!watermarkPath.equals(cachedAsset)) {
				watermarkFile.delete();
			}
		}
	}

	public final String copyAssetToCache(String assetKey) throws IOException {
		// The key from flutterAssets.b is what is opened through the AssetManager. A missing asset
		// throws IOException from open.
		String lookupKey = this.flutterAssets.b(assetKey);
		Intrinsics.checkNotNullExpressionValue(lookupKey, "getLookupKeyForAsset(...)");
		// Only the last path segment of the asset key names the cache file. For example,
		// sounds/a/mark.mp3 and other/mark.mp3 both write cacheDir/mark.mp3, and a later copy
		// overwrites an earlier one.
		File cacheFile = new File(this.activity.getCacheDir(), new File(assetKey).getName());
		try (InputStream inputStream = this.activity.getAssets().open(lookupKey)) {
			try (FileOutputStream outputStream = new FileOutputStream(cacheFile)) {
				Intrinsics.checkNotNull(inputStream);
				ByteStreamsKt.copyTo(inputStream, outputStream, ConstantsKt.DEFAULT_BUFFER_SIZE);
			}
		}
		String absolutePath = cacheFile.getAbsolutePath();
		Intrinsics.checkNotNullExpressionValue(absolutePath, "getAbsolutePath(...)");
		return absolutePath;
	}

	public final String prepareWavSource(String input) throws IOException {
		// A .wav suffix, in any case, is returned unchanged without checking that the file exists.
		if (StringsKt.endsWith(input, ".wav", true)) {
			return input;
		}
		File inputFile = new File(input);
		// A path ending in .mp3 is always decoded. Any other path is decoded only if it is an
		// existing file whose first bytes look like MP3.
		if (!StringsKt.endsWith(input, ".mp3", true)) {
			if (!inputFile.exists() || !inputFile.isFile()) {
				return input;
			}
			boolean looksLikeMp3 = false;
			try (FileInputStream inputStream = new FileInputStream(inputFile)) {
				byte[] signature = new byte[4];
				// The first 3 or 4 bytes are read. For example, bytes FF FB pass the frame-sync
				// test because 0xFB & 0xE0 equals 0xE0. A read error returns the input unchanged.
				int read = inputStream.read(signature);
				// An ID3 tag or an MPEG frame sync marks an MP3 stream
				if (read >= 3 && ((signature[0] == 73 && signature[1] == 68 && signature[2] == 51)
						|| ((signature[0] & 255) == 255 && (signature[1] & 224) == 224))) {
					looksLikeMp3 = true;
				}
			} catch (Exception e) {
				return input;
			}
			if (!looksLikeMp3) {
				return input;
			}
		}
		// Each decode writes a new, uniquely named backing_*.wav in the cache directory, so
		// repeated calls never overwrite each other.
		File cacheFile = File.createTempFile("backing_", ".wav", this.activity.getCacheDir());
		Intrinsics.checkNotNull(cacheFile);
		File mp3File = inputFile;
		MediaExtractor extractor = new MediaExtractor();
		try {
			extractor.setDataSource(mp3File.getAbsolutePath());
		} catch (IOException e) {
			extractor.release();
			throw e;
		}
		// Only the first track whose MIME type starts with audio/ is decoded. A file with no audio
		// track throws after the extractor is released.
		int audioTrackIndex = -1;
		MediaFormat trackFormatVar = null;
		int trackCount = extractor.getTrackCount();
		for (int trackIndex = 0; trackIndex < trackCount; trackIndex++) {
			MediaFormat trackFormat = extractor.getTrackFormat(trackIndex);
			Intrinsics.checkNotNullExpressionValue(trackFormat, "getTrackFormat(...)");
			String mime = trackFormat.getString("mime");
			if (mime != null && mime.startsWith("audio/")) {
				audioTrackIndex = trackIndex;
				trackFormatVar = trackFormat;
				break;
			}
		}
		if (audioTrackIndex < 0 || trackFormatVar == null) {
			extractor.release();
			throw new IOException("No audio track found in " + mp3File.getAbsolutePath());
		}
		extractor.selectTrack(audioTrackIndex);
		String mimeString = trackFormatVar.getString("mime");
		Intrinsics.checkNotNull(mimeString);
		// The header later uses these values from the extractor's track format, not from the
		// decoder's output format.
		int sampleRateVal = trackFormatVar.getInteger("sample-rate");
		int channelCountVal = trackFormatVar.getInteger("channel-count");
		MediaCodec codec = null;
		RandomAccessFile output = null;
		// If codec setup or opening the output fails, whatever has been created so far is released
		// or closed before the exception propagates. The 44 zero bytes reserve the header slot.
		try {
			codec = MediaCodec.createDecoderByType(mimeString);
			Intrinsics.checkNotNullExpressionValue(codec, "createDecoderByType(...)");
			codec.configure(trackFormatVar, null, null, 0);
			codec.start();
			output = new RandomAccessFile(cacheFile, "rw");
			output.setLength(0);
			// Room for the WAV header, written once the PCM size is known
			output.write(new byte[44]);
		} catch (IOException | RuntimeException e) {
			if (codec != null) codec.release();
			if (output != null) output.close();
			extractor.release();
			throw e;
		}
		MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
		long pcmBytes = 0;
		boolean inputDone = false;
		boolean outputDone = false;
		try {
			while (!outputDone) {
				// Input is fed until the extractor runs dry. An empty buffer carrying flag 4,
				// BUFFER_FLAG_END_OF_STREAM, then tells the decoder no more samples follow.
				if (!inputDone) {
					int inputIndex = codec.dequeueInputBuffer(10_000);
					if (inputIndex >= 0) {
						ByteBuffer inputBuffer = codec.getInputBuffer(inputIndex);
						if (inputBuffer == null) {
							// Skipping to the next pass also skips the output dequeue for this
							// iteration.
							continue;
						}
						int sampleSize = extractor.readSampleData(inputBuffer, 0);
						if (sampleSize < 0) {
							codec.queueInputBuffer(inputIndex, 0, 0, 0, 4);
							inputDone = true;
						} else {
							long presentationTimeUs = extractor.getSampleTime();
							codec.queueInputBuffer(inputIndex, 0, sampleSize, presentationTimeUs, 0);
							extractor.advance();
						}
					}
				}
				int outputIndex = codec.dequeueOutputBuffer(bufferInfo, 10_000);
				// Each decoded chunk is appended after the header slot, and pcmBytes counts the
				// bytes written. The loop ends when a buffer carries the end-of-stream flag.
				if (outputIndex >= 0) {
					ByteBuffer outputBuffer = codec.getOutputBuffer(outputIndex);
					int size = bufferInfo.size;
					if (size > 0 && outputBuffer != null) {
						byte[] buffer = new byte[size];
						outputBuffer.get(buffer);
						output.write(buffer);
						pcmBytes += size;
					}
					codec.releaseOutputBuffer(outputIndex, false);
					if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						outputDone = true;
					}
				} else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					MediaFormat outputFormat = codec.getOutputFormat();
					Intrinsics.checkNotNullExpressionValue(outputFormat, "getOutputFormat(...)");
					int encoding = outputFormat.containsKey(MediaFormat.KEY_PCM_ENCODING)
						? outputFormat.getInteger(MediaFormat.KEY_PCM_ENCODING)
						: AudioFormat.ENCODING_PCM_16BIT;
					if (encoding != AudioFormat.ENCODING_PCM_16BIT) {
						throw new IOException("Unsupported PCM encoding: " + encoding);
					}
				}
			}
		} finally {
			// Whether decoding succeeded or failed, the codec and extractor are released, and
			// WavFiles.writeHeader is called at offset 0 with pcmBytes and the track's rate and
			// channel count before the file is closed.
			codec.stop();
			codec.release();
			extractor.release();
			output.seek(0);
			WavFiles.writeHeader(output, pcmBytes, sampleRateVal, channelCountVal);
			output.close();
		}
		String absolutePath = cacheFile.getAbsolutePath();
		Intrinsics.checkNotNullExpressionValue(absolutePath, "getAbsolutePath(...)");
		return absolutePath;
	}

	public final String writeMediaOutput(String fileName, String mimeType, MixMetadata metadata, Function1 writer) throws IOException {
		// On API 29 and above the file goes into the MediaStore audio collection. The method
		// returns the content URI as a string there, but an absolute file path on older releases.
		if (Build.VERSION.SDK_INT >= 29) {
			ContentResolver contentResolver = this.activity.getContentResolver();
			ContentValues contentValues = new ContentValues();
			contentValues.put("_display_name", fileName);
			contentValues.put("mime_type", mimeType);
			if (metadata.title != null) {
				contentValues.put("title", metadata.title);
			}
			if (metadata.artist != null) {
				contentValues.put("artist", metadata.artist);
			}
			if (metadata.album != null) {
				contentValues.put("album", metadata.album);
			}
			contentValues.put("relative_path", Environment.DIRECTORY_MUSIC + "/Fensanor");
			// The entry stays pending while it is being written and is only made visible by the
			// update below.
			contentValues.put("is_pending", 1);
			Uri collection = MediaStore.Audio.Media.getContentUri("external_primary");
			Uri outputFileUri = contentResolver.insert(collection, contentValues);
			if (outputFileUri == null) {
				throw new IOException("Failed to create media store entry");
			}
			try {
				OutputStream outputStream = contentResolver.openOutputStream(outputFileUri);
				if (outputStream == null) {
					throw new IOException("Failed to open media output stream");
				}
				try (OutputStream stream = outputStream) {
					writer.invoke(stream);
				}
				contentValues.clear();
				contentValues.put("is_pending", 0);
				// Exactly one row must be updated, or the export counts as failed.
				if (contentResolver.update(outputFileUri, contentValues, null, null) != 1) {
					throw new IOException("Failed to publish media entry");
				}
				String uri = outputFileUri.toString();
				Intrinsics.checkNotNullExpressionValue(uri, "toString(...)");
				return uri;
			} catch (Exception exception) {
				// Any failure after the insert, including inside writer, deletes the half-made
				// entry before the exception propagates.
				contentResolver.delete(outputFileUri, null, null);
				throw exception;
			}
		}
		// Before API 29 the file is written directly into the public Music directory, inside an
		// app subfolder that is created if needed.
		File musicDirectoryBase = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
		File appDirectory = new File(musicDirectoryBase, "Fensanor");
		appDirectory.mkdirs();
		File publicFile = new File(appDirectory, fileName);
		// The writer fills a .part temporary file, so the final name only appears once the data is
		// complete and the rename succeeds.
		File temporaryFile = File.createTempFile("mix_", ".part", appDirectory);
		try {
			Intrinsics.checkNotNull(temporaryFile);
			try (OutputStream outputStreamVar = new FileOutputStream(temporaryFile)) {
				writer.invoke(outputStreamVar);
			}
			if (!temporaryFile.renameTo(publicFile)) {
				throw new IOException("Could not finish audio export");
			}
		} finally {
			// After a successful rename the temporary file no longer exists, so this delete only
			// removes a file left by a failed write or rename.
			temporaryFile.delete();
		}
		// The scan makes the new file visible to other apps, and the absolute path is returned.
		MediaScannerConnection.scanFile(this.activity, new String[]{publicFile.getAbsolutePath()}, new String[]{mimeType}, null);
		String absolutePath = publicFile.getAbsolutePath();
		Intrinsics.checkNotNullExpressionValue(absolutePath, "getAbsolutePath(...)");
		return absolutePath;
	}

	public final String exportMix(File renderTarget, String displayName, MixMetadata metadata) throws IOException {
		// With an MP3 encoder available the name gets a .mp3 suffix, unless it already ends with
		// one in any case. For example, song becomes song.mp3 and song.MP3 is kept.
		String encoderName = findMp3EncoderName();
		String extension = StringsKt.endsWith(displayName, ".mp3", true) ? displayName : displayName.concat(".mp3");
		if (encoderName != null) {
			return writeMediaOutput(extension, "audio/mpeg", metadata, new HeaderedFileWriter(metadata, this, encoderName, renderTarget));
		}
		// With no MP3 encoder the rendered WAV is published instead, so song becomes song.wav with
		// an audio/x-wav MIME type.
		String fallbackName = StringsKt.endsWith(displayName, ".wav", true)
			? displayName
			: displayName.concat(".wav");
		return writeMediaOutput(fallbackName, "audio/x-wav", metadata, new ActionFunction(renderTarget, 0));
	}

	public static void encodeMp3(String encoderName, File renderTarget, OutputStream outputStream) throws IOException {
		File input = renderTarget;
		// The WAV layout is read first. Encoding then starts at the data offset and reads exactly
		// frames × bytesPerFrame bytes of PCM.
		try (RandomAccessFile raw = new RandomAccessFile(input, "r")) {
			WavLayout header = WavFiles.readLayout(raw);
			int sampleRate = header.sampleRate;
			int channelCount = header.channelCount;
			int bytesPerFrame = header.bytesPerFrame;
			int frames = header.frames;
			// transferChunk holds 4096 frames. It is used both to stage PCM input and to copy
			// encoded output to the stream.
			byte[] transferChunk = new byte[bytesPerFrame * 4096];
			MediaFormat mediaFormat = MediaFormat.createAudioFormat("audio/mpeg", sampleRate, channelCount);
			mediaFormat.setInteger("bitrate", 192_000);
			mediaFormat.setInteger("max-input-size", bytesPerFrame * 4096);
			mediaFormat.setInteger("pcm-encoding", AudioFormat.ENCODING_PCM_16BIT);
			// The file pointer is moved to the start of the PCM data, so the header bytes never
			// reach the encoder.
			raw.seek(header.dataOffset);
			MediaCodec codec = MediaCodec.createByCodecName(encoderName);
			Intrinsics.checkNotNullExpressionValue(codec, "createByCodecName(...)");
			try {
				codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
				codec.start();
				MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
				int framesWritten = 0;
				boolean inputDone = false;
				boolean outputDone = false;
				while (!outputDone) {
					int inputIndex;
					ByteBuffer inputBuffer;
					if (!inputDone && (inputIndex = codec.dequeueInputBuffer(MP3_ENCODER_TIMEOUT_US)) >= 0) {
						// The timestamp comes from the frames already queued. For example, 44100
						// frames at 44100 Hz gives 1,000,000 µs. The long literal keeps the
						// multiplication in long arithmetic.
						long presentationTimeUs = framesWritten * 1_000_000L / sampleRate;
						// Once every frame has been queued, an empty buffer with the end-of-stream
						// flag is sent. With zero frames, this happens on the first pass.
						if (framesWritten == frames) {
							codec.queueInputBuffer(inputIndex, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
							inputDone = true;
						} else {
							inputBuffer = codec.getInputBuffer(inputIndex);
							if (inputBuffer == null) {
								throw new IOException("Missing codec input");
							}
							((Buffer) inputBuffer).clear();
							// The frame count is capped by the frames left, the input buffer space
							// and the chunk size. For example, with 4-byte stereo frames, an
							// 8192-byte input buffer and a 16384-byte chunk, 2048 frames are
							// queued.
							int framesToEncode = Math.min(
								frames - framesWritten,
								Math.min(inputBuffer.remaining(), transferChunk.length) / bytesPerFrame
							);
							// A buffer smaller than one frame would make the loop stall forever,
							// so it throws instead.
							if (framesToEncode == 0) {
								throw new IOException("Codec cannot accept a PCM frame");
							}
							int inputBytes = framesToEncode * bytesPerFrame;
							raw.readFully(transferChunk, 0, inputBytes);
							inputBuffer.put(transferChunk, 0, inputBytes);
							codec.queueInputBuffer(inputIndex, 0, inputBytes, presentationTimeUs, 0);
							framesWritten += framesToEncode;
						}
					}
					// A negative index, such as a timeout or a format change, simply loops again.
					int outputIndex = codec.dequeueOutputBuffer(bufferInfo, MP3_ENCODER_TIMEOUT_US);
					if (outputIndex < 0) {
						continue;
					}
					try {
						if (bufferInfo.size > 0) {
							inputBuffer = codec.getOutputBuffer(outputIndex);
							if (inputBuffer == null) {
								throw new IOException("Missing codec output");
							}
							// The limit is set before the position, so the readable window is
							// exactly offset to offset+size of the encoded data.
							Buffer bufferLimit = inputBuffer;
							bufferLimit.limit(bufferInfo.offset + bufferInfo.size);
							Buffer bufferPosition = inputBuffer;
							bufferPosition.position(bufferInfo.offset);
							while (inputBuffer.hasRemaining()) {
								int chunkSize = Math.min(inputBuffer.remaining(), transferChunk.length);
								inputBuffer.get(transferChunk, 0, chunkSize);
								outputStream.write(transferChunk, 0, chunkSize);
							}
						}
					} finally {
						// The output buffer is returned to the codec even when writing to the
						// stream throws.
						codec.releaseOutputBuffer(outputIndex, false);
					}
					if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						outputDone = true;
					}
				}
				codec.stop();
			} finally {
				codec.release();
			}
		}
	}

	/**
	 * A null or blank request gets a timestamped default name. Otherwise the directory and
	 * extension are stripped.
	 */
	public static String resolveExportName(String requestedName) {
		if (requestedName == null || StringsKt.isBlank(requestedName)) {
			return "khanandehshoo_" + System.currentTimeMillis();
		}
		// For example, /x/y/song.mp3 gives song. A name such as .mp3 strips to an empty string and
		// falls back to the timestamped default.
		String sanitizedName = FilesKt.getNameWithoutExtension(new File(requestedName));
		if (StringsKt.isBlank(sanitizedName)) {
			sanitizedName = "khanandehshoo_" + System.currentTimeMillis();
		}
		return sanitizedName;
	}

	public final ArrayList<Map<String, Object>> listInputDevices() {
		ArrayList<Map<String, Object>> devices = new ArrayList<>();
		// The first entry is always the built-in id, marked as default, and it is selected while
		// no numeric input id is set.
		Pair[] builtInPairs = new Pair[]{new Pair("id", "built_in"), new Pair("name", "Phone microphone"), new Pair("type", "built_in"), new Pair("isDefault", Boolean.TRUE), new Pair("selected", this.selectedInputId == null)};
		Map builtIn = MapsKt.mapOf(builtInPairs);
		devices.add(builtIn);
		AudioManager manager = this.audioManager;
		if (manager != null) {
			AudioDeviceInfo[] deviceInfos = manager.getDevices(AudioManager.GET_DEVICES_INPUTS);
			// A null device array is treated as empty, so only the built-in entry is returned.
			if (deviceInfos == null) {
				deviceInfos = new AudioDeviceInfo[0];
			}
			int length = deviceInfos.length;
			for (int index = 0; index < length; index++) {
				AudioDeviceInfo info = deviceInfos[index];
				Pair idPair = new Pair("id", String.valueOf(info.getId()));
				String productName = null;
				CharSequence charSequenceProduct = info.getProductName();
				if (charSequenceProduct != null) {
					productName = charSequenceProduct.toString();
				}
				String displayName;
				// The product name is preferred. Without one, types 3 and 4 are labelled Headset
				// mic, 7 and 8 Bluetooth mic, 11 and 22 USB mic, and anything else External mic.
				if (productName != null) {
					displayName = productName;
				} else {
					String fallbackName;
					int typeValue = info.getType();
					if (typeValue != 3 && typeValue != 4) {
						if (typeValue != 7 && typeValue != 8) {
							if (typeValue == 11 || typeValue == 22) {
								fallbackName = "USB mic";
							} else {
								fallbackName = "External mic";
							}
						} else {
							fallbackName = "Bluetooth mic";
						}
					} else {
						fallbackName = "Headset mic";
					}
					displayName = fallbackName;
				}
				Pair namePair = new Pair("name", displayName);
				String type;
				// Types 3 and 4 map to wired_headset, 7 and 8 to bluetooth, 11 and 22 to usb, 15
				// to built_in, and the rest to other. A type-15 device therefore appears alongside
				// the first built-in entry.
				int typeValue = info.getType();
				if (typeValue != 3 && typeValue != 4) {
					if (typeValue != 7 && typeValue != 8) {
						if (typeValue != 11) {
							if (typeValue == 15) {
								type = "built_in";
							} else if (typeValue != 22) {
								type = "other";
							} else {
								type = "usb";
							}
						} else {
							type = "usb";
						}
					} else {
						type = "bluetooth";
					}
				} else {
					type = "wired_headset";
				}
				Pair typePair = new Pair("type", type);
				// Only type 15 is marked default, in addition to the first built-in entry.
				Pair defaultPair = new Pair("isDefault", info.getType() == 15 ? Boolean.TRUE : Boolean.FALSE);
				// A device is selected only when its id equals the stored numeric selection.
				Pair selectedPair = new Pair("selected", this.selectedInputId != null && this.selectedInputId == info.getId());
				Pair[] devicePairs = new Pair[]{idPair, namePair, typePair, defaultPair, selectedPair};
				Map device = MapsKt.mapOf(devicePairs);
				devices.add(device);
			}
		}
		return devices;
	}

	public final void selectInputDevice(String deviceId, channel.Callback result) {
		// A null id or built_in clears the selection. The reply carries the selected id and a
		// freshly built device list, so the selected flags match the new state.
		if (deviceId == null || deviceId.equals("built_in")) {
			this.selectedInputId = null;
			NativeAudioBridge.INSTANCE.setPreferredInputDevice(null);
			Pair[] resultPairs = new Pair[2];
			resultPairs[0] = new Pair("selectedId", "built_in");
			resultPairs[1] = new Pair("devices", listInputDevices());
			result.success(MapsKt.mapOf(resultPairs));
			return;
		}
		// Non-numeric ids are rejected. For example, 12 becomes 12, while mic gives an
		// invalid_args error.
		Integer parsedId = StringsKt.toIntOrNull(deviceId);
		if (parsedId == null) {
			result.error("invalid_args", "deviceId must be numeric or built_in", null);
			return;
		}
		// The parsed id is stored and sent to the native side without checking that such a device
		// is in the current list.
		this.selectedInputId = parsedId;
		NativeAudioBridge.INSTANCE.setPreferredInputDevice(parsedId);
		Pair[] resultPairs = new Pair[2];
		resultPairs[0] = new Pair("selectedId", deviceId);
		resultPairs[1] = new Pair("devices", listInputDevices());
		result.success(MapsKt.mapOf(resultPairs));
	}

	/**
	 * Puts the device in communication mode with the speaker off and Bluetooth SCO stopped. This
	 * is used as the earpiece route when no specific communication device is set.
	 */
	public static void resetAudioRoute(AudioManager manager) {
		manager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		manager.setSpeakerphoneOn(false);
		// Each SCO call is wrapped on its own, so a failure in one does not stop the other.
		try {
			manager.stopBluetoothSco();
		} catch (Exception ignored) {
		}
		try {
			manager.setBluetoothScoOn(false);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Returns the platform's default MP3 encoder name when one can be created, and releases it
	 * right after the name is read.
	 */
	public static String findMp3EncoderName() {
		try {
			MediaCodec encoder = MediaCodec.createEncoderByType("audio/mpeg");
			Intrinsics.checkNotNullExpressionValue(encoder, "createEncoderByType(...)");
			String encoderName = encoder.getName();
			Intrinsics.checkNotNullExpressionValue(encoderName, "getName(...)");
			encoder.release();
			return encoderName;
		} catch (Exception unused) {
			// MediaCodecList(1) lists all codecs. The first encoder that claims audio/mpeg,
			// compared ignoring case, is returned, and null means there is no MP3 encoder.
			MediaCodecInfo[] codecInfos = new MediaCodecList(1).getCodecInfos();
			Intrinsics.checkNotNullExpressionValue(codecInfos, "getCodecInfos(...)");
			for (MediaCodecInfo codecInfo : codecInfos) {
				if (codecInfo.isEncoder()) {
					String[] supportedTypes = codecInfo.getSupportedTypes();
					Intrinsics.checkNotNullExpressionValue(supportedTypes, "getSupportedTypes(...)");
					for (String type : supportedTypes) {
						if (StringsKt.equals(type, "audio/mpeg", true)) {
							return codecInfo.getName();
						}
					}
				}
			}
			return null;
		}
	}

	/**
	 * Returns false without touching the route when there is no AudioManager or a headset is
	 * connected, so a headset keeps its own output.
	 */
	public final boolean applyPlaybackRoute(boolean earpieceMode) {
		AudioManager manager = this.audioManager;
		if (manager != null && !isHeadsetConnected()) {
			boolean earpieceApplied = false;
			try {
				if (earpieceMode) {
					AudioDeviceInfo[] outputs = manager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
					Intrinsics.checkNotNullExpressionValue(outputs, "getDevices(...)");
					int length = outputs.length;
					int index = 0;
					while (true) {
						if (index >= length) {
							Log.w(TAG, "No built-in earpiece reported by AudioManager");
							break;
						} else if (outputs[index].getType() == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE) {
							// On API 31 and above the earpiece is chosen through the
							// communication-device API. On older releases the communication-mode
							// reset is used and counts as success.
							if (Build.VERSION.SDK_INT >= 31) {
								earpieceApplied = setCommunicationEarpiece(manager);
							} else {
								resetAudioRoute(manager);
								earpieceApplied = true;
							}
							break;
						} else {
							index++;
						}
					}
				} else {
					// The speaker route always reports true unless a call throws.
					if (Build.VERSION.SDK_INT >= 31) {
						manager.clearCommunicationDevice();
					}
					// The communication device is cleared first so that the
					// speaker route can take over.
					manager.setMode(AudioManager.MODE_NORMAL);
					manager.setSpeakerphoneOn(true);
					earpieceApplied = true;
				}
				// Reaches this line in earpiece mode only when no built-in earpiece output was
				// listed, or when setCommunicationEarpiece returned false.
				if (!earpieceApplied && earpieceMode) {
					Log.w(TAG, "Failed to route to earpiece; keeping default output");
				}
				return earpieceApplied;
			} catch (Exception e) {
				Log.e(TAG, "Error applying playback route", e);
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Returns true on every path except an unexpected exception. A missing earpiece, a refused
	 * setCommunicationDevice and a SecurityException all fall back to resetAudioRoute.
	 */
	public static boolean setCommunicationEarpiece(AudioManager audioManager) {
		try {
			Iterable<AudioDeviceInfo> availableDevices = audioManager.getAvailableCommunicationDevices();
			Intrinsics.checkNotNullExpressionValue(availableDevices, "getAvailableCommunicationDevices(...)");
			AudioDeviceInfo earpiece = null;
			for (AudioDeviceInfo device : availableDevices) {
				if (device.getType() == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE) {
					earpiece = device;
					break;
				}
			}
			// When no available communication device is a built-in earpiece, the plain
			// communication-mode route is used instead.
			if (earpiece == null) {
				resetAudioRoute(audioManager);
				return true;
			}
			// If setCommunicationDevice returns false, the same communication-mode fallback is
			// applied.
			if (!audioManager.setCommunicationDevice(earpiece)) {
				resetAudioRoute(audioManager);
				return true;
			} else {
				// The communication device takes effect under MODE_IN_COMMUNICATION.
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				audioManager.setSpeakerphoneOn(false);
				return true;
			}
		} catch (SecurityException se) {
			Log.w(TAG, "setCommunicationDevice requires additional privileges; falling back", se);
			resetAudioRoute(audioManager);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "Failed to route to earpiece on API 31+", e);
			return false;
		}
	}

}
