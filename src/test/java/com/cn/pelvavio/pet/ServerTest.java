/*
 * Exercises the network jobs against an HTTP server from class AppServer, loaded by reflection,
 * serving files from a temporary folder on port 80 together with a latest-version string. Covers
 * the one-time first-start report, downloading and installing a newer version, and ignoring the
 * current one. Also covers a plain file download, loading questions from a server XML file, and
 * starting with no server at all. Tests that start PetActivity wait on a condition through waitFor
 * and end it with stop, and stopServer shuts the server after each test.
 */
package com.cn.pelvavio.pet;

import static com.cn.pelvavio.pet.PetSupport.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.widget.TextView;

import com.cn.pelvavio.pet.Util.Consume;
import com.cn.pelvavio.pet.Util.FileDownloadDemo;
import com.cn.pelvavio.pet.Util.JsonHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The jobs that talk to the app's server, here the stand-in stubs/AppServer.java on port 80. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	HttpServer server;
	// 4 KB and one byte: the last byte is read alone
	byte[] apk = new byte[4097];

	@Before
	public void questionsLoaded() throws Exception {
		// One seeded question keeps PetActivity from starting UpdateDB, so the next started
		// activity can only be the installer.
		db().updataTopic("1", "题", "A.一-|-B.二-|-C.三", "A");
		// A fixed seed gives the same 4097 bytes on every run.
		new Random(1).nextBytes(apk);
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	// AppServer is in the default package
	List<?> serve(String latest, String file, byte[] content) throws Exception {
		Files.write(new File(folder.getRoot(), file).toPath(), content);
		// AppServer.start takes the port, the folder and the latest version, and its static
		// reports list collects what clients report.
		Class<?> stub = Class.forName("AppServer");
		server = (HttpServer) stub.getMethod("start", int.class, File.class, String.class).invoke(null, 80,
				folder.getRoot(), latest);
		return (List<?>) stub.getField("reports").get(null);
	}

	static boolean reported() {
		// True once a report succeeded and key_first was stored as 1.
		return RuntimeEnvironment.getApplication().getSharedPreferences("first_info", Context.MODE_PRIVATE).getInt("key_first", 0) == 1;
	}

	static boolean sleeping(ActivityController<PetActivity> main) {
		// TIMED_WAITING means the Consume thread is inside a timed wait such as Thread.sleep,
		// taken here as its network round being over.
		return main.get().consume.getState() == Thread.State.TIMED_WAITING;
	}

	@Test
	public void firstStartIsReportedOnce() throws Exception {
		List<?> reports = serve("1.0", "pet-1.0.apk", apk);
		// Cleared so only this test's reports count.
		reports.clear();
		ActivityController<PetActivity> main = Robolectric.buildActivity(PetActivity.class).setup();
		waitFor(ServerTest::reported);
		assertEquals(Build.MODEL, reports.get(0));
		stop(main);

		ActivityController<PetActivity> again = Robolectric.buildActivity(PetActivity.class).setup();
		// The first run stored key_first, so nothing is left to report and the list keeps one
		// entry.
		assertEquals("", PetActivity.firstStr);
		waitFor(() -> sleeping(again));
		assertEquals(1, reports.size());
		stop(again);
	}

	@Test
	public void aNewerVersionIsDownloadedAndInstalled() throws Exception {
		// The server announces 2.0, which the app is expected to take as newer than its own
		// version.
		serve("2.0", "pet-2.0.apk", apk);
		ActivityController<PetActivity> main = Robolectric.buildActivity(PetActivity.class).setup();
		waitFor(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
		Intent install = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("/3ds/3ds.apk"));
		// The file at the installer's path must hold exactly the served bytes, the last lone byte
		// included.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertEquals("完成！", main.get().progress.getText().toString());
		stop(main);
	}

	@Test
	public void theAppsOwnVersionIsNotUpdated() throws Exception {
		serve("1.0", "pet-2.0.apk", apk);
		// Nulled so the wait can see Consume set it to "" when the version matches.
		Consume.downurl = null;
		ActivityController<PetActivity> main = Robolectric.buildActivity(PetActivity.class).setup();
		waitFor(() -> "".equals(Consume.downurl));
		assertNull(shadowOf(main.get()).getNextStartedActivity());
		// No installer starts and the progress view is never written.
		assertEquals("", main.get().progress.getText().toString());
		stop(main);
	}

	@Test
	public void downloadStoresTheServedFile() throws Exception {
		serve("1.0", "data.bin", apk);
		TextView progress = new TextView(RuntimeEnvironment.getApplication());
		// Downloading data.bin under the name "data" stores it as 3ds/data.fvr.free in external
		// storage, as the assertion checks.
		new FileDownloadDemo().download("http://app-server.example/pet/data.bin", "data", null, progress, null, null,
				null, RuntimeEnvironment.getApplication());
		waitFor(() -> progress.getText().toString().equals("完成！"));
		File file = new File(Environment.getExternalStorageDirectory(), "3ds/data.fvr.free");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

		// a file the server hasn't: the download ends
		new FileDownloadDemo().download("http://app-server.example/pet/none.bin", "none", null, progress, null, null,
				null, RuntimeEnvironment.getApplication());
		// For a file the server lacks, success is only that no downloadTask thread is left
		// running.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof FileDownloadDemo.downloadTask));
	}

	@Test
	public void readUpdateLoadsNewQuestionsOnlyWhenOutOfDate() throws Exception {
		// One question with setid 7; its prompt's #$# becomes "__" when stored.
		serve("1.0", "q.xml", ("<questions><question setid=\"7\"><prompt label=\"二加二等於#$#。\"/><correct label=\"四\"/>"
				+ "<incorrect label=\"三\"/><incorrect label=\"五\"/></question></questions>").getBytes(UTF_8));
		String update = "{\"resultcode\":1,\"isdatauptodate\":%s,\"latestquestiondatadate\":\"2026-12-01\","
				+ "\"questiondataurl\":\"http://app-server.example/pet/%s\"}";
		// Out of date but pointing at a missing file, so lastupdate stays "no".
		new JsonHelper().readUpdate(String.format(update, "false", "none.xml"), RuntimeEnvironment.getApplication());
		assertEquals("no", value("select date from lastupdate"));
		// Marked up to date, so q.xml is not loaded even though it exists.
		new JsonHelper().readUpdate(String.format(update, "true", "q.xml"), RuntimeEnvironment.getApplication());
		assertNull(value("select pet_topic from topic where id=7"));
		assertEquals("no", value("select date from lastupdate"));

		// Out of date with the file present: question 7 is stored, its right letter prefixes "四",
		// and the announced date is recorded.
		new JsonHelper().readUpdate(String.format(update, "false", "q.xml"), RuntimeEnvironment.getApplication());
		assertEquals("二加二等於__。", value("select pet_topic from topic where id=7"));
		String right = value("select pet_rightanswer from topic where id=7");
		assertTrue(value("select pet_answer from topic where id=7").contains(right + ".四"));
		assertEquals("2026-12-01", value("select date from lastupdate"));
	}

	@Test
	public void theAppRunsWithTheServerDown() throws Exception {
		// No server is started in this test, yet the pet still shows and no report is stored.
		ActivityController<PetActivity> main = Robolectric.buildActivity(PetActivity.class).setup();
		waitFor(() -> sleeping(main));
		assertFalse(reported());
		assertTrue(((TextView) main.get().findViewById(R.id.pet_info)).getText().toString().startsWith("名字：宠物"));
		stop(main);
	}
}
