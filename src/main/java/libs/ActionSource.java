package libs;

import android.os.Bundle;

/**
 * Where an activity launch starts from (RenameTask kind 28; nothing constructs that kind yet):
 * the activity options, such as a scale-up animation from a view, that the launch passes on.
 */
public class ActionSource {
	public Bundle options;
}
