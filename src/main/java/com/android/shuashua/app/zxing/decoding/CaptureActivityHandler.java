/*
 * Runs barcode scanning as a loop between the main thread and its own decode thread. Each camera
 * frame sent to decodeHandler is decoded there, and the outcome comes back to this handler as
 * decode_succeeded or decode_failed. A failure asks for another frame, while a success hands the
 * result and a thumbnail to the activity and ends the loop. The state field gates every frame and
 * autofocus request, which are made only in PREVIEW. The constructor starts the loop, and
 * quitSynchronously stops the camera and joins the thread.
 */
package com.android.shuashua.app.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.android.shuashua.app.R;
import com.android.shuashua.app.activity.CaptureActivity;
import com.android.shuashua.app.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs a scan on the UI thread: asks the camera for preview frames, has each decoded on a decode
 * thread, asks for the next frame after a failure and gives a result to the activity.
 */
public final class CaptureActivityHandler extends Handler {

	private static final String BARCODE_BITMAP = "barcode_bitmap";

	/**
	 * PREVIEW means frames are being decoded, SUCCESS means a result was handed over (it is also
	 * the start state), and DONE means the handler has shut down.
	 */
	private enum State { PREVIEW, SUCCESS, DONE }

	private final CaptureActivity activity;
	/**
	 * Used only on the decode thread once the constructor has set its hints, so frames never share
	 * it across threads.
	 */
	private final MultiFormatReader multiFormatReader = new MultiFormatReader();
	private final HandlerThread decodeThread = new HandlerThread("decode");
	private final Handler decodeHandler;
	private State state;

	public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		super(Looper.getMainLooper());
		this.activity = activity;
		// No formats given means every format zxing reads.
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		// An empty list is treated like null, leaving the format hint unset rather than allowing
		// no formats.
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		multiFormatReader.setHints(hints);
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				if (message.what == R.id.decode) {
					// Reads the frame bytes from obj, with width in arg1 and height in arg2.
					decode((byte[]) message.obj, message.arg1, message.arg2);
				}
			}
		};
		// This must be SUCCESS, because restartPreviewAndDecode acts only from that state and then
		// moves it to PREVIEW.
		state = State.SUCCESS;
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case R.id.auto_focus:
			// Focusing goes on only while frames are being decoded.
			if (state == State.PREVIEW) {
				CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			}
			break;
		case R.id.decode_succeeded:
			// Leaving PREVIEW stops both the frame requests and the autofocus re-requests, so the
			// loop ends here.
			state = State.SUCCESS;
			Bitmap barcode = (Bitmap) message.getData().getParcelable(BARCODE_BITMAP);
			activity.handleDecode((Result) message.obj, barcode);
			break;
		case R.id.decode_failed:
			// A failure that arrives after a success or a quit asks for no new frame.
			if (state == State.PREVIEW) {
				CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
			}
			break;
		}
	}

	public void quitSynchronously() {
		// Set first so that any decode_failed or auto_focus message still handled requests nothing
		// more.
		state = State.DONE;
		CameraManager.get().stopPreview();
		decodeThread.quit();
		try {
			// Joining means no decode result can be posted after the removals below clear the
			// queue.
			decodeThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
		removeMessages(R.id.auto_focus);
	}

	private void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
			CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			activity.drawViewfinder();
		}
	}

	/** On the decode thread. */
	private void decode(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
		Result rawResult = null;
		try {
			rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException re) {
			// Nothing readable in this frame.
		} finally {
			// The reset runs in finally so the reader's state is cleared whether a code was found
			// or not.
			multiFormatReader.reset();
		}
		if (rawResult != null) {
			Message message = Message.obtain(this, R.id.decode_succeeded, rawResult);
			Bundle bundle = new Bundle();
			// The luminance source's thumbnail pixels become an ARGB bitmap that travels in the
			// message's Bundle under BARCODE_BITMAP.
			bundle.putParcelable(BARCODE_BITMAP, Bitmap.createBitmap(source.renderThumbnail(),
					source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
			message.setData(bundle);
			message.sendToTarget();
		} else {
			Message.obtain(this, R.id.decode_failed).sendToTarget();
		}
	}
}
