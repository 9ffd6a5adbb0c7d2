package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.fenbemex.AppImpl;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiCombo;

import java.io.File;

import libs.ChoiceDialog;
import libs.ItemUtils;
import libs.ListEntry;
import libs.LocaleHelper;
import libs.MessageDialog;
import libs.SqlRowAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the SQLite editor writes reaches the database file; a failing statement or a file that is no database is reported. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class SQLiteEditorEditTest {
	private static SQLiteEditorActivity open(File file) throws InterruptedException {
		AppImpl.storage.setAllowRoot(false);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)).setClass(RuntimeEnvironment.getApplication(), SQLiteEditorActivity.class);
		SQLiteEditorActivity activity = Robolectric.buildActivity(SQLiteEditorActivity.class, intent).setup().get();
		FileJobs.until(200, () -> activity.dataGrid.getAdapter() != null || activity.isFinishing());
		return activity;
	}

	/** Bob's row changed in the row dialog is updated in the file, a typed NULL stored as SQL NULL, and the grid reloaded. */
	@Test
	public void rowDialogUpdatesRowInFile() throws Exception {
		File file = FileJobs.peopleDb("SqliteRowEdit");
		SQLiteEditorActivity activity = open(file);
		SqlRowAdapter rows = (SqlRowAdapter) activity.dataGrid.getAdapter();
		activity.showRowDialog(rows.getRowValues(1), 0, 0, 0);
		MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
		EditText name = dialog.findViewById(0);
		EditText age = dialog.findViewById(1);
		assertEquals("Bob", name.getText().toString());
		assertEquals("42", age.getText().toString());
		name.setText("Robert");
		age.setText("null");
		dialog.okButton.performClick();
		FileJobs.until(100, () -> !dialog.isShowing());
		assertFalse(dialog.isShowing());
		assertEquals(LocaleHelper.getString(R.string.done), ShadowToast.getTextOfLatestToast());
		FileJobs.until(100, () -> activity.dataGrid.getAdapter().getItemCount() == 2);
		assertEquals(2, activity.dataGrid.getAdapter().getItemCount());

		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery("SELECT name, age FROM people ORDER BY rowid", null)) {
			assertTrue(c.moveToFirst());
			assertEquals("Ann", c.getString(0));
			assertEquals(31, c.getInt(1));
			assertTrue(c.moveToNext());
			assertEquals("Robert", c.getString(0));
			assertTrue(c.isNull(1));
		} finally {
			db.close();
		}
	}

	/** A row typed into the toolbar's Insert dialog lands in the file, the grid shows it with no error, and a copied database gets pending changes. */
	@Test
	public void insertDialogAddsRow() throws Exception {
		File file = FileJobs.peopleDb("SqliteRowInsert");
		SQLiteEditorActivity activity = open(file);
		// As for a database read through a temporary copy, whose changes the commit writes back
		activity.isWritable = true;
		activity.findViewById(R.id.insert).performClick();
		MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(0)).setText("Cy");
		((EditText) dialog.findViewById(1)).setText("7");
		dialog.okButton.performClick();
		FileJobs.until(100, () -> activity.dataGrid.getAdapter().getItemCount() == 3);
		FileJobs.until(4, () -> false);
		assertFalse(dialog.isShowing());
		assertEquals(3, activity.dataGrid.getAdapter().getItemCount());
		assertEquals(LocaleHelper.getString(R.string.done), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.hasChanges.get());

		assertEquals(7, ageOf(file, "Cy"));
	}

	/** Commit changes in the toolbar, answered Yes, writes the database back and leaves the editor working: a row inserted after it lands too. */
	@Test
	public void editorKeepsWorkingAfterCommit() throws Exception {
		File file = FileJobs.peopleDb("SqliteCommit");
		SQLiteEditorActivity activity = open(file);
		// As for a database read through a temporary copy, whose changes the commit writes back
		activity.isWritable = true;
		insert(activity, "Cy", "7");
		FileJobs.until(100, () -> activity.dataGrid.getAdapter().getItemCount() == 3);
		activity.findViewById(R.id.commit_changes).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		// The commit ends on the screen's thread, which opens the database again.
		FileJobs.until(100, () -> !activity.hasChanges.get() && activity.database.isOpen());
		assertEquals(LocaleHelper.getString(R.string.done), ShadowToast.getTextOfLatestToast());
		assertEquals(7, ageOf(file, "Cy"));

		insert(activity, "Di", "8");
		FileJobs.until(100, () -> activity.hasChanges.get());
		assertEquals(LocaleHelper.getString(R.string.done), ShadowToast.getTextOfLatestToast());
		assertEquals(8, ageOf(file, "Di"));
	}

	/** Types a row into the toolbar's Insert dialog and taps Insert. */
	private static void insert(SQLiteEditorActivity activity, String name, String age) {
		activity.findViewById(R.id.insert).performClick();
		MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(0)).setText(name);
		((EditText) dialog.findViewById(1)).setText(age);
		dialog.okButton.performClick();
	}

	/** Opens the toolbar's overflow menu and taps the item with that id. */
	private static void chooseFromMenu(SQLiteEditorActivity activity, int itemId) {
		activity.findViewById(R.id.overflow).performClick();
		ListAdapter menu = activity.popup.popup.listView.getAdapter();
		for (int i = 0; i < menu.getCount(); i++) {
			if (((ListEntry) menu.getItem(i)).itemId == itemId) {
				activity.popup.popup.listView.performItemClick(null, i, 0);
				return;
			}
		}
	}

	/** The age the file's people table holds for the named person (who must be there). */
	private static int ageOf(File file, String name) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery("SELECT age FROM people WHERE name = ?", new String[] {name})) {
			assertTrue(c.moveToFirst());
			return c.getInt(0);
		} finally {
			db.close();
		}
	}

	/**
	 * A custom query that fails shows SQLite's error and keeps the dialog open; a good statement
	 * then runs, closes it and changes the file.
	 */
	@Test
	public void failingCustomQueryIsReported() throws Exception {
		File file = FileJobs.peopleDb("SqliteQuery");
		SQLiteEditorActivity activity = open(file);
		chooseFromMenu(activity, R.id.menu_custom_query);
		MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
		EditText query = dialog.findViewById(R.string.enter_command);

		query.setText("DELETE FROM nosuchtable");
		dialog.okButton.performClick();
		FileJobs.until(100, () -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("no such table"));
		assertTrue(dialog.isShowing());

		query.setText("DELETE FROM people WHERE name = 'Ann'");
		dialog.okButton.performClick();
		FileJobs.until(100, () -> !dialog.isShowing());
		assertFalse(dialog.isShowing());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery("SELECT name FROM people", null)) {
			assertEquals(1, c.getCount());
		} finally {
			db.close();
		}
	}

	/** Import from the menu lists the folder's CSV files; the one picked adds its rows to the table. */
	@Test
	public void importMenuAddsCsvRows() throws Exception {
		File file = FileJobs.peopleDb("SqliteImport");
		FileJobs.write(new File(file.getParentFile(), "more.csv"), "Dee,50\nEd,60\n");
		SQLiteEditorActivity activity = open(file);
		chooseFromMenu(activity, R.id.menu_import);
		ChoiceDialog dialog = (ChoiceDialog) ShadowDialog.getLatestDialog();
		FileJobs.until(100, () -> dialog.items.size() > 0);
		assertEquals(1, dialog.items.size());
		assertEquals("more.csv", String.valueOf(((ListEntry) dialog.items.get(0)).title));
		dialog.listView.performItemClick(null, 0, 0);
		FileJobs.until(100, () -> activity.dataGrid.getAdapter().getItemCount() == 4);
		assertEquals("Ed", ((SqlRowAdapter) activity.dataGrid.getAdapter()).getRowValues(3)[0]);
		assertEquals(50, ageOf(file, "Dee"));
	}

	/** A record the table refuses (a name already there under a unique index) ends the import with the error dialog; the rows before it are not kept and the table still takes a row. */
	@Test
	public void refusedCsvRecordReportsErrorAndFreesDatabase() throws Exception {
		File file = FileJobs.peopleDb("SqliteImportRefused");
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("CREATE UNIQUE INDEX people_name ON people(name)");
		db.close();
		FileJobs.write(new File(file.getParentFile(), "more.csv"), "Cy,7\nAnn,50\n");
		SQLiteEditorActivity activity = open(file);
		chooseFromMenu(activity, R.id.menu_import);
		ChoiceDialog dialog = (ChoiceDialog) ShadowDialog.getLatestDialog();
		FileJobs.until(100, () -> dialog.items.size() > 0);
		dialog.listView.performItemClick(null, 0, 0);
		FileJobs.until(100, () -> ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog().isShowing());
		assertTrue("no error dialog", ShadowDialog.getLatestDialog() instanceof MessageDialog);
		MessageDialog error = (MessageDialog) ShadowDialog.getLatestDialog();
		assertEquals(31, ageOf(file, "Ann"));
		error.okButton.performClick();
		FileJobs.idle(600);
		insert(activity, "Di", "8");
		FileJobs.until(100, () -> activity.dataGrid.getAdapter().getItemCount() == 3);
		assertEquals(8, ageOf(file, "Di"));
	}

	/** Export > CSV writes the table shown into the folder picked, as table.csv, with the enclosure and separator typed and the header line when asked. */
	@Test
	public void exportWritesTableAsCsv() throws Exception {
		File file = FileJobs.peopleDb("SqliteExport");
		SQLiteEditorActivity activity = open(file);
		chooseFromMenu(activity, R.id.menu_export);
		((libs.OptionDialog) ShadowDialog.getLatestDialog()).listView.performItemClick(null, 0, 0);
		ChoiceDialog dialog = (ChoiceDialog) ShadowDialog.getLatestDialog();
		dialog.browse(file.getParent());
		((EditText) dialog.findViewById(101)).setText("'");
		((EditText) dialog.findViewById(102)).setText(";");
		headersBox(dialog.getWindow().getDecorView()).setChecked(false);
		dialog.okButton.performClick();
		File csv = new File(file.getParentFile(), "people.csv");
		FileJobs.until(100, () -> csv.length() > 0);
		assertEquals("name;age\n'Ann';'31'\n'Bob';'42'\n", new String(java.nio.file.Files.readAllBytes(csv.toPath()), "UTF-8"));
	}

	/** The "ignore column headers" box among the dialog's views. */
	private static android.widget.CheckBox headersBox(android.view.View view) {
		if (view instanceof android.widget.CheckBox) {
			return (android.widget.CheckBox) view;
		}
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			android.widget.CheckBox box = headersBox(((android.view.ViewGroup) view).getChildAt(i));
			if (box != null) {
				return box;
			}
		}
		return null;
	}

	/** Save in the custom-query dialog stores the typed queries and offers them in its combo; a query picked there fills the field. */
	@Test
	public void customQuerySaveOffersQueries() throws Exception {
		SQLiteEditorActivity activity = open(FileJobs.peopleDb("SqliteQuerySave"));
		chooseFromMenu(activity, R.id.menu_custom_query);
		MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
		EditText query = dialog.findViewById(R.string.enter_command);
		query.setText("SELECT 1\n\nSELECT 2");
		dialog.findViewById(R.string.save).performClick();
		assertEquals("SELECT 1\n\nSELECT 2", activity.prefs.getString("queries", ""));
		MiCombo saved = dialog.findViewById(R.string.custom);
		// "Select all" first, then the two queries
		assertEquals(3, saved.getItemCount());
		saved.onItemClick(null, null, 2, 0);
		assertEquals("SELECT 2", query.getText().toString());
	}

	/** A file that is not an SQLite database closes the editor with "not supported". */
	@Test
	public void nonDatabaseFileIsRefused() throws Exception {
		File file = FileJobs.write(new File(ItemUtils.getStoragePath(), "SqliteBad/notes.db"), "just some text, no database header");
		SQLiteEditorActivity activity = open(file);
		FileJobs.until(100, activity::isFinishing);
		assertTrue(activity.isFinishing());
		assertNull(activity.dataGrid.getAdapter());
		assertEquals(LocaleHelper.getString(R.string.not_supported), ShadowToast.getTextOfLatestToast());
	}

	/** The table list ends with "new table": a new database (as the drawer makes it) gets its first table through it, and the list holds that table. */
	@Test
	public void tableListCreatesFirstTable() throws Exception {
		File file = new File(ItemUtils.getStoragePath(), "SqliteNewTable/empty.db");
		file.getParentFile().mkdirs();
		SQLiteDatabase.openOrCreateDatabase(file, null).close();
		AppImpl.storage.setAllowRoot(false);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)).setClass(RuntimeEnvironment.getApplication(), SQLiteEditorActivity.class);
		SQLiteEditorActivity activity = Robolectric.buildActivity(SQLiteEditorActivity.class, intent).setup().get();
		FileJobs.until(200, () -> activity.tableNames != null);
		assertFalse(activity.tableNames.contains("notes"));

		activity.findViewById(R.id.navigation).performClick();
		ListAdapter list = activity.popup.popup.listView.getAdapter();
		assertEquals(LocaleHelper.getString(R.string.new_table), String.valueOf(((ListEntry) list.getItem(list.getCount() - 1)).title));
		activity.popup.popup.listView.performItemClick(null, list.getCount() - 1, 0);
		MessageDialog nameDialog = (MessageDialog) ShadowDialog.getLatestDialog();
		((EditText) nameDialog.findViewById(R.string.enter_name)).setText("notes");
		nameDialog.okButton.performClick();
		MessageDialog columnDialog = (MessageDialog) ShadowDialog.getLatestDialog();
		((EditText) columnDialog.findViewById(R.string.enter_name)).setText("title");
		columnDialog.okButton.performClick();
		FileJobs.until(100, () -> activity.tableNames.contains("notes"));
		assertEquals(LocaleHelper.getString(R.string.done), ShadowToast.getTextOfLatestToast());

		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery("PRAGMA table_info(notes)", null)) {
			assertTrue(c.moveToFirst());
			assertEquals("title", c.getString(1));
		} finally {
			db.close();
		}
	}
}
