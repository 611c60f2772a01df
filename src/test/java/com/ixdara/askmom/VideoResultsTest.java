/*
 * Robolectric tests for the Video activity and the Results screen it opens. A ResultsServer on a
 * free local port keeps a running worldwide total, and startServer stores its URL under
 * results_url, which each test may repoint. Results fills its text from a request made off the
 * main thread, so awaitText polls while idling the main looper. Every MediaPlayer reports a 500 ms
 * clip, and each new player's shadow is recorded so lastClip can name the newest recording.
 */
package com.ixdara.askmom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.os.Looper;
import android.view.Window;
import android.widget.TextView;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowVideoView;

import stubs.ResultsServer;

@RunWith(RobolectricTestRunner.class)
public class VideoResultsTest {

	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	private HttpServer server;
	private Results results;

	@Before
	public void startServer() throws Exception {
		// Set before any activity is built, so Results starts in touch mode; clickWhileIdling
		// depends on this.
		new Instrumentation().setInTouchMode(true);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Port 0 lets the system pick a free port, which the next line reads back for the URL.
		server = ResultsServer.start(0);
		pointResultsAt(server.getAddress().getPort(), "/askmom/askmomresults.aspx");
	}

	@After
	public void stopServer() {
		// A delay of 0 stops the server at once, without waiting for open exchanges.
		server.stop(0);
	}

	private void pointResultsAt(int port, String path) {
		Context context = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the URL is stored before the next Results activity is
		// built and reads it.
		context.getSharedPreferences("app_info", 0).edit()
				.putString("results_url", "http://127.0.0.1:" + port + path).commit();
	}

	private String openResults() throws InterruptedException {
		// Each call builds a new Results, so each one sends its own request to the server.
		results = Robolectric.buildActivity(Results.class).setup().get();
		return awaitText();
	}

	/** Waits for the text that the request's thread sets on the main looper. */
	private String awaitText() throws InterruptedException {
		TextView total = results.findViewById(R.id.txtBoxResults);
		// At most 200 tries of 50 ms, about 10 s; on timeout the text is returned as it stands,
		// possibly empty.
		for (int tries = 0; total.length() == 0 && tries < 200; tries++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return total.getText().toString();
	}

	private String lastClip() {
		return results.getResources().getResourceEntryName(players.get(players.size() - 1).getSourceResId());
	}

	/**
	 * Later, Again and Good job wait for their clip, whose end the main looper delivers, so the test clicks
	 * from a second thread. In touch mode, as after a tap, no button holds the focus that only the main
	 * thread may clear, and the buttons' press animators, which only a looper thread may run, are dropped.
	 */
	private void clickWhileIdling(int id) throws InterruptedException {
		for (int button : new int[] { R.id.btnLater, R.id.btnAgain, R.id.goodJob }) {
			results.findViewById(button).setStateListAnimator(null);
		}
		// performClick runs on a new thread while this thread keeps the main looper moving.
		Thread click = new Thread(results.findViewById(id)::performClick);
		click.start();
		// Each pass advances the main looper 100 ms, so the 500 ms clip's end is delivered, then
		// waits 10 ms for the click thread to finish.
		while (click.isAlive()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			click.join(10);
		}
	}

	@Test
	public void videoPlaysHeartpoppingThenOpensResults() {
		Video video = Robolectric.buildActivity(Video.class).setup().get();
		ShadowVideoView view = shadowOf((VideoView) video.findViewById(R.id.VideoView));
		// The URI points at a resource in the app's package by raw id; the next line checks that
		// id's entry name.
		assertEquals("android.resource://com.ixdara.askmom/2130968686", view.getVideoURIString());
		assertEquals("heartpopping4", video.getResources().getResourceEntryName(2130968686));
		assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
		assertTrue(video.getWindow().hasFeature(Window.FEATURE_NO_TITLE));

		// Fires the completion listener directly with a null player, as the video ending would.
		view.getOnCompletionListener().onCompletion(null);
		assertTrue(video.isFinishing());
		assertEquals(Results.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void resultsShowsTheServersNewTotalAndTheStoredCount() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("app_info", 0).edit().putInt("questions_asked", 30).commit();
		// The server's total starts at 0, and each Results request adds its posted score; here the
		// first open makes it 10, and the stored count of 30 ends the text.
		assertEquals("Total Questions asked \n Moms World Wide:\n 10\n\nTotal Questions you \n have asked your Mom: \n30", openResults());
		// The second open posts another 10, so the total grows from 10 to 20.
		assertTrue(openResults().contains("Moms World Wide:\n 20\n"));
	}

	@Test
	public void resultsWithNoServerLeavesTheWorldwideTotalBlank() throws Exception {
		int closedPort;
		// Opening and closing a socket yields a port that was free a moment ago and now has no
		// listener, so the request cannot connect.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		pointResultsAt(closedPort, "/askmom/askmomresults.aspx");
		// When the request fails, the worldwide number is left empty, giving the bare "\n \n\n".
		assertTrue(openResults().startsWith("Total Questions asked \n Moms World Wide:\n \n\n"));
	}

	@Test
	public void resultsOpensWhileTheServerIsStillAnswering() throws Exception {
		CountDownLatch answer = new CountDownLatch(1);
		// The handler holds the request for up to 5 s on the latch, then answers 404 with no body.
		server.createContext("/held", exchange -> {
			try {
				answer.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		pointResultsAt(server.getAddress().getPort(), "/held");
		results = Robolectric.buildActivity(Results.class).setup().get();
		// Empty text right after setup shows the activity was created while the request was still
		// waiting.
		assertEquals("", ((TextView) results.findViewById(R.id.txtBoxResults)).getText().toString());
		answer.countDown();
		// Only the prefix is checked, since the 404 carries no total.
		assertTrue(awaitText().startsWith("Total Questions asked \n Moms World Wide:\n "));
	}

	@Test
	public void laterThanksThenCloses() throws Exception {
		openResults();
		clickWhileIdling(R.id.btnLater);
		assertEquals("thanksforplaying", lastClip());
		assertTrue(results.isFinishing());
	}

	@Test
	public void againPlaysAlrightThenStartsANewRound() throws Exception {
		openResults();
		clickWhileIdling(R.id.btnAgain);
		assertTrue(lastClip().startsWith("alright"));
		assertTrue(results.isFinishing());
		assertEquals(AskMom.class.getName(), shadowOf(results).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void goodJobPlaysAndTheScreenStays() throws Exception {
		openResults();
		clickWhileIdling(R.id.goodJob);
		assertTrue(lastClip().startsWith("goodjob"));
		// Good job plays its clip and then leaves the screen open with all three buttons enabled
		// again.
		assertFalse(results.isFinishing());
		for (int id : new int[] { R.id.btnLater, R.id.btnAgain, R.id.goodJob }) {
			assertTrue(results.findViewById(id).isEnabled());
		}
	}

	@Test
	public void askMomLocksTheButtonsAndTextUntilItsClipEnds() throws Exception {
		openResults();
		// Ask Mom does not wait for its clip on the click thread, so a plain click on the test
		// thread works here.
		results.findViewById(R.id.btnAskMom).performClick();
		assertTrue(lastClip().startsWith("askmom"));
		int[] locked = { R.id.btnLater, R.id.btnAgain, R.id.btnAskMom, R.id.txtBoxResults };
		for (int id : locked) {
			assertFalse(results.findViewById(id).isEnabled());
		}
		// 600 ms passes the 500 ms clip, so the completion runs and unlocks the views.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		for (int id : locked) {
			assertTrue(results.findViewById(id).isEnabled());
		}
	}
}
