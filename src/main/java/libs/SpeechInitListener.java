package libs;

import android.speech.tts.TextToSpeech;

/**
 * Reads the text aloud once the shared TextToSpeech engine (EditorView.tts) has started; speech
 * asked for before then finds the engine not ready.
 */
public final class SpeechInitListener implements TextToSpeech.OnInitListener {
	public final String text;

	public SpeechInitListener(String text) {
		this.text = text;
	}

	@Override
	public final void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			EditorView.speak(text);
		} else {
			Logger3.errorTagged("error", "Text to speech failed to start: " + status);
		}
	}
}
