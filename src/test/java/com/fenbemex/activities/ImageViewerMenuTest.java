package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.fenbemex.AppImpl;
import com.fenbemex.beta.R;

import java.io.File;

import libs.ChoiceDialog;
import libs.GalleryView;
import libs.ListEntry;
import libs.OptionDialog;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The image viewer's overflow menu: delete and rotate the image shown, and the slide show. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class ImageViewerMenuTest {
	private static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==", 0);

	/** Delete, once confirmed, removes the shown image's file and its slide; a file already gone loses its slide too. */
	@Test
	public void deletesShownImage() throws Exception {
		File dir = pictures("ImageDelete", "a.png", "b.png", "c.png");
		ImageViewerActivity activity = open(new File(dir, "b.png"));
		pick(activity, R.id.menu_delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		FileJobs.until(100, () -> activity.slider.getSliderCount() == 2);
		assertFalse(new File(dir, "b.png").exists());
		assertEquals(2, activity.slider.getSliderCount());
		assertTrue(new File(dir, "a.png").exists() && new File(dir, "c.png").exists());

		// The shown file goes away behind the viewer's back: deleting it still drops its slide.
		File shown = new File(activity.slider.getCurrentSlider().item.path);
		assertEquals(new File(dir, "c.png"), shown);
		assertTrue(shown.delete());
		pick(activity, R.id.menu_delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		FileJobs.until(100, () -> activity.slider.getSliderCount() == 1);
		assertEquals(1, activity.slider.getSliderCount());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.done), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(dir, "a.png").exists());
	}

	/** Each rotate turns the shown image by a quarter, and the fourth turn brings it back upright. */
	@Test
	public void rotatesShownImage() throws Exception {
		ImageViewerActivity activity = open(FileJobs.write(new File(VolumeRegistry.getExternalPath(), "ImageRotate/r.png"), PNG));
		FileJobs.until(100, () -> activity.slider.getCurrentSlider() != null && activity.slider.getCurrentSlider().gallery != null
				&& activity.slider.getCurrentSlider().gallery.bitmap != null);
		GalleryView gallery = activity.slider.getCurrentSlider().gallery;
		assertNotNull(gallery.bitmap);
		pick(activity, R.id.menu_rotate);
		assertEquals(90f, gallery.rotation, 0f);
		pick(activity, R.id.menu_rotate);
		pick(activity, R.id.menu_rotate);
		assertEquals(270f, gallery.rotation, 0f);
		pick(activity, R.id.menu_rotate);
		assertEquals(0f, gallery.rotation, 0f);
	}

	/** The slide show asks for its length, keeps it at least 500 ms, moves on by itself, and the same menu item stops it. */
	@Test
	public void slideShowAdvancesUntilStopped() throws Exception {
		File dir = pictures("ImageSlides", "a.png", "b.png", "c.png");
		ImageViewerActivity activity = open(new File(dir, "a.png"));
		pick(activity, R.id.menu_toggle_slide_show);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.string.meta_length)).setText("100");
		dialog.findViewById(R.id.ok).performClick();
		assertTrue(activity.slider.autoSlide);
		assertEquals(500L, activity.duration);
		FileJobs.until(100, () -> activity.slider.getCurrentPosition() == 2);
		assertEquals(2, activity.slider.getCurrentPosition());

		pick(activity, R.id.menu_toggle_slide_show);
		assertFalse(activity.slider.autoSlide);
		int stopped = activity.slider.getCurrentPosition();
		FileJobs.idle(1500);
		assertEquals(stopped, activity.slider.getCurrentPosition());
	}

	/** The animation menu gives the slider the transition its row names: "ACCORDION" folds the next page in from its far edge, "DEFAULT" puts the pages back as laid out. */
	@Test
	public void animationMenuSetsNamedTransition() throws Exception {
		File dir = pictures("ImageAnimation", "a.png", "b.png");
		ImageViewerActivity activity = open(new File(dir, "a.png"));
		View page = new View(activity);
		page.layout(0, 0, 200, 100);
		pick(activity, R.id.menu_animation);
		OptionDialog menu = (OptionDialog) ShadowDialog.getLatestDialog();
		assertEquals("ACCORDION", ((ListEntry) menu.listView.getAdapter().getItem(1)).getTitle());
		menu.listView.performItemClick(null, 1, 0);
		assertEquals(1, activity.animation);
		activity.slider.viewPager.pageTransformer.transformPage(page, 0.25f);
		assertEquals(0.75f, page.getScaleX(), 0.001f);
		assertEquals(200f, page.getPivotX(), 0.001f);
		assertEquals(1f, page.getAlpha(), 0.001f);

		pick(activity, R.id.menu_animation);
		((OptionDialog) ShadowDialog.getLatestDialog()).listView.performItemClick(null, 0, 0);
		assertEquals(0, activity.animation);
		activity.slider.viewPager.pageTransformer.transformPage(page, 0.25f);
		assertEquals(1f, page.getScaleX(), 0.001f);
		assertEquals(0f, page.getTranslationX(), 0.001f);
	}

	/** Background opens the colour picker; Select paints the viewer in the colour entered. */
	@Test
	public void setsBackgroundColour() throws Exception {
		ImageViewerActivity activity = open(FileJobs.write(new File(VolumeRegistry.getExternalPath(), "ImageBackground/b.png"), PNG));
		pick(activity, R.id.menu_background);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.string.color)).setText("336699");
		FileJobs.idle(100);
		dialog.findViewById(R.id.ok).performClick();
		assertEquals("#FF336699", activity.background);
	}

	/** Move to, with a folder picked and OK tapped, moves the shown image's file into that folder. */
	@Test
	public void movesShownImageToPickedFolder() throws Exception {
		FileJobs.installFromStore();
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "ImageMove/m.png"), PNG);
		File target = new File(VolumeRegistry.getExternalPath(), "ImageMoveTarget");
		target.mkdirs();
		ImageViewerActivity activity = open(file);
		pick(activity, R.id.menu_move_to);
		ChoiceDialog dialog = (ChoiceDialog) ShadowDialog.getLatestDialog();
		dialog.browse(target.getPath());
		FileJobs.idle(100);
		dialog.okButton.performClick();
		FileJobs.until(200, () -> new File(target, "m.png").exists() && !file.exists());
		assertTrue(new File(target, "m.png").exists());
		assertFalse(file.exists());
	}

	/** Rename, with a name typed and OK tapped, renames the shown image's file, and the slide takes it: a delete then removes the renamed file. */
	@Test
	public void renamesShownImage() throws Exception {
		FileJobs.installFromStore();
		File dir = pictures("ImageRename", "a.png", "b.png");
		ImageViewerActivity activity = open(new File(dir, "b.png"));
		pick(activity, R.id.menu_rename);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.string.enter_name)).setText("c.png");
		dialog.findViewById(R.id.ok).performClick();
		File renamed = new File(dir, "c.png");
		FileJobs.until(100, () -> renamed.getPath().equals(activity.slider.getCurrentSlider().item.path));
		assertEquals(renamed.getPath(), activity.slider.getCurrentSlider().item.path);
		assertFalse(new File(dir, "b.png").exists());

		pick(activity, R.id.menu_delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		FileJobs.until(100, () -> activity.slider.getSliderCount() == 1);
		assertFalse(renamed.exists());
		assertTrue(new File(dir, "a.png").exists());
	}

	/** Orientation by: a new viewer leaves the screen to the system; Sensor, once picked, is kept and a viewer opened later follows the sensor. */
	@Test
	public void orientationChoiceAppliesOnReopen() throws Exception {
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "ImageOrientation/o.png"), PNG);
		ImageViewerActivity first = open(file);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, first.getRequestedOrientation());
		pick(first, R.id.menu_orientation_by);
		((OptionDialog) ShadowDialog.getLatestDialog()).listView.performItemClick(null, 1, 1);
		ImageViewerActivity again = open(file);
		assertEquals(1, again.orientation);
		assertNotNull(again.orientationTracker);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, again.getRequestedOrientation());
		pick(again, R.id.menu_orientation_by);
		((OptionDialog) ShadowDialog.getLatestDialog()).listView.performItemClick(null, 0, 0);
		assertNull(again.orientationTracker);
	}

	/** Edit offers the shown image to other apps' editors through the chooser. */
	@Test
	public void editOffersShownImage() throws Exception {
		ImageViewerActivity activity = open(FileJobs.write(new File(VolumeRegistry.getExternalPath(), "ImageEdit/e.png"), PNG));
		pick(activity, R.id.menu_edit);
		FileJobs.until(100, () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent edit = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals("image/*", edit.getType());
	}

	/** Share offers the shown image to other apps through the system chooser. */
	@Test
	public void shareOffersShownImage() throws Exception {
		File dir = pictures("ImageShare", "a.png", "b.png");
		ImageViewerActivity activity = open(new File(dir, "b.png"));
		AppImpl.storage.setCustomKey("PERM_SHARE_REM_KEY", "1");
		pick(activity, R.id.menu_share);
		FileJobs.until(100, () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		assertTrue(String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)), String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)).endsWith("b.png"));
	}

	/** Delete with nothing selected, then Cancel: the shown image doesn't stay selected, so a share on the next image offers that one. */
	@Test
	public void cancelledDeleteLeavesNothingSelected() throws Exception {
		File dir = pictures("ImageDeleteCancel", "a.png", "b.png");
		ImageViewerActivity activity = open(new File(dir, "a.png"));
		AppImpl.storage.setCustomKey("PERM_SHARE_REM_KEY", "1");
		pick(activity, R.id.menu_delete);
		ShadowDialog.getLatestDialog().cancel();
		FileJobs.idle(100);
		assertTrue(new File(dir, "a.png").exists());
		activity.slider.next();
		FileJobs.until(100, () -> activity.slider.getCurrentPosition() == 1);
		pick(activity, R.id.menu_share);
		FileJobs.until(100, () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)), String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)).endsWith("b.png"));
	}

	/** A folder of the given name in the storage, holding the named PNG images. */
	private static File pictures(String folder, String... names) throws java.io.IOException {
		File dir = new File(VolumeRegistry.getExternalPath(), folder);
		for (String name : names) {
			FileJobs.write(new File(dir, name), PNG);
		}
		return dir;
	}

	/** Opens the image as ACTION_VIEW does and waits for its slides. */
	private static ImageViewerActivity open(File file) throws InterruptedException {
		ImageViewerActivity activity = FileJobs.view(ImageViewerActivity.class, file, "image/png");
		FileJobs.until(100, () -> activity.slider.getSliderCount() != 0);
		return activity;
	}

	/** Opens the overflow menu and taps the row of the given item. */
	private static void pick(ImageViewerActivity activity, int itemId) throws InterruptedException {
		activity.findViewById(R.id.overflow).performClick();
		FileJobs.tapMenuItem(activity.popup.popup.listView, itemId);
		FileJobs.idle(100);
	}
}
