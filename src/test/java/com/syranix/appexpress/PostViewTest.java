/*
 * Robolectric tests of the post screen, opened with the extras a post link carries, and of its
 * comments in a RecyclerView. The helpers open a post, scroll to a row and read it, so tests can
 * check texts by view id. The tests cover the post row, comment paging through a trailing "more"
 * row, rebinding a row without an avatar, reloading the first page, a post with no comments, and
 * sending a comment while signed out and then signed in.
 */
package com.syranix.appexpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syranix.appexpress.adapters.PostViewRVAdapter;
import com.syranix.appexpress.screens.LoginAppExpress;
import com.syranix.appexpress.screens.PostViewActivity;
import com.syranix.appexpress.viewholders.CommentViewHolder;
import com.syranix.quotes.shared.model.Comment;

import org.junit.Test;

import java.time.Duration;

public class PostViewTest extends AppTestBase {

	/** Opens post 101 (11 comments) as a post link opens it. */
	private static Activity open() throws Exception {
		return open("101");
	}

	private static Activity open(String articleId) throws Exception {
		accountCreated();
		Activity post = start(PostViewActivity.class, intentFor(PostViewActivity.class).putExtra("articleId", articleId)
				.putExtra("showArticleView", "YES").putExtra("shouldAutoupdateCollection", "YES"));
		// The adapter is set only after the post has loaded, so its presence marks a ready screen.
		waitFor(() -> list(post).getAdapter() != null);
		return post;
	}

	private static RecyclerView list(Activity post) {
		return (RecyclerView) post.findViewById(R.id.recycler_view);
	}

	private static View row(Activity post, int position) {
		// A row exists only once laid out: scrolling and idling the main looper for 50 ms lets the
		// RecyclerView bind it, otherwise the holder lookup returns null.
		list(post).scrollToPosition(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return list(post).findViewHolderForAdapterPosition(position).itemView;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void send(Activity post, String comment) {
		((EditText) post.findViewById(R.id.comment_edit_text)).setText(comment);
		post.findViewById(R.id.comment_send_button).performClick();
	}

	@Test
	public void showsThePostAndItsCommentsAndMoreAppendsTheNextPage() throws Exception {
		Activity post = open();
		assertEquals("We suffer more often in imagination than in reality.", text(row(post, 0), R.id.article_main_text));
		// 12 rows: the post, the first ten comments and the "more" row.
		assertEquals(12, list(post).getAdapter().getItemCount());
		assertEquals("leo - Letter 13, if anyone wants the source.", text(row(post, 8), R.id.comment_text));

		row(post, 11).findViewById(R.id.screen_more).performClick();
		// The page replaces the "more" row with the eleventh comment, so the count stays at 12 and
		// only the content of row 11 changes.
		waitFor(() -> list(post).getAdapter().getItemCount() == 12 && row(post, 11).findViewById(R.id.comment_text) != null);
		assertEquals("leo - So true before every exam.", text(row(post, 11), R.id.comment_text));

		// a comment without an avatar in a row that showed one
		View row = row(post, 1);
		SimpleDraweeView avatar = (SimpleDraweeView) row.findViewById(R.id.user_avatar);
		assertNotNull(avatar.getController());
		Comment plain = new Comment();
		plain.setNick("ana");
		plain.setText("Well said.");
		((CommentViewHolder) list(post).getChildViewHolder(row)).setData(plain);
		assertNull(avatar.getController());

		// the first page is asked for again: the list empties to the post at once
		((PostViewRVAdapter) list(post).getAdapter()).onReloadComments();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals(1, list(post).getChildCount());
	}

	@Test
	public void aPostWithoutCommentsShowsThePostAlone() throws Exception {
		// With no comments there is no comment row and no "more" row, only the post.
		assertEquals(1, list(open("131")).getAdapter().getItemCount());
	}

	@Test
	public void anAddedCommentIsStoredAndShownFirstAndSignedOutItAsksToLogIn() throws Exception {
		Activity post = open();
		send(post, "Still true today.");
		// Signed out, sending opens the login screen for a result instead of posting.
		assertEquals(LoginAppExpress.class.getName(),
				shadowOf(post).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// The backend still has the 11 comments it was seeded with.
		assertEquals(11, server.getBackend().commentTexts("101").size());

		signIn("googleplus", "30004");
		send(post, "Still true today.");
		// The backend lists the newest comment first, and the screen shows it right below the post
		// as nick, dash, text.
		waitFor(() -> "Still true today.".equals(server.getBackend().commentTexts("101").get(0)));
		waitFor(() -> "sofia - Still true today.".equals(text(row(post, 1), R.id.comment_text)));
		assertEquals(12, list(post).getAdapter().getItemCount());
	}
}
