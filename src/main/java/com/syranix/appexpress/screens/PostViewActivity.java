/*
 * Shows one post with its comments in a list and lets the user add a comment. onCreate and
 * onNewIntent both read the intent extras and then call loadPost. On success, loadPost builds a
 * new adapter with the post's first page of comments and resets the page counter. Later pages come
 * through loadComments. A successful send reloads page 1. If the user is not signed in, sending a
 * comment first opens the login screen, and onActivityResult tries the send again. The articleId
 * and appId fields are used by every request and by Up navigation.
 */
package com.syranix.appexpress.screens;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.syranix.appexpress.R;
import com.syranix.appexpress.adapters.PostViewRVAdapter;
import com.syranix.appexpress.app.AppExpressApp;
import com.syranix.appexpress.interfaces.ArticleShareHandler;
import com.syranix.appexpress.interfaces.ArticleVideoPlayHandler;
import com.syranix.appexpress.interfaces.MoreCommentsTapHandler;
import com.syranix.appexpress.interfaces.UserTapHandler;
import com.syranix.appexpress.model.webapi.CommentAddRequest;
import com.syranix.appexpress.model.webapi.CommentAddResponse;
import com.syranix.appexpress.model.webapi.CommentsListDetails;
import com.syranix.appexpress.model.webapi.CommentsListRequest;
import com.syranix.appexpress.model.webapi.CommentsListResponse;
import com.syranix.appexpress.model.webapi.PostDataRequest;
import com.syranix.appexpress.model.webapi.PostDataResponse;
import com.syranix.appexpress.webapi.ApiParseResponse;
import com.syranix.appexpress.webapi.WebApiHelper;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.Comment;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * One post and its comments (PostViewRVAdapter): the post with its first page of comments from /v2/collections/post,
 * the next pages from /v2/comments/list on "more", and a new comment through /v2/comments/add.
 */
public class PostViewActivity extends BaseSherlockFragmentActivity implements ArticleVideoPlayHandler, ArticleShareHandler,
		UserTapHandler, MoreCommentsTapHandler {

	private static final String TAG = "PostViewActivity";
	/**
	 * onActivityResult matches this code to know that the login was started for a pending comment.
	 */
	private static final int LOGIN_FOR_COMMENT_REQUESTCODE = 3453;

	private String articleId;
	private String appId;
	/**
	 * Only when this is true does the adapter get the article; otherwise it gets null in its
	 * place.
	 */
	private boolean showArticleView;
	/**
	 * Not used here except to pass it unchanged to the parent activity on Up.
	 */
	private String shouldAutoupdateCollection;
	/**
	 * The value "NO" makes Up start the parent even when this activity is not the task root.
	 */
	private String shouldStayInStack;

	private RecyclerView mRecyclerView;
	private EditText mCommentText;
	private PostViewRVAdapter mAdapter;
	/**
	 * The last comments page shown, counted from 1; page 1 comes with the post. For example, with
	 * 3 pages the first tap on "more" loads 2 and the next loads 3.
	 */
	private int mCommentsPage = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base onCreate may already have finished the activity; the layout and the requests
		// are skipped then.
		if (isFinishing()) {
			return;
		}
		setContentView(R.layout.activity_post_view);
		mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mCommentText = (EditText) findViewById(R.id.comment_edit_text);
		findViewById(R.id.comment_send_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendComment();
			}
		});
		// The extras must be read before loadPost, because the request is built from articleId.
		getIntentParameters();
		loadPost();
	}

	@Override
	protected void setApplicationClass() {
		mQuotesApp = AppExpressApp.getInstance();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, getIntentParameters would read the extras of the first intent again.
		setIntent(intent);
		getIntentParameters();
		loadPost();
	}

	private void getIntentParameters() {
		Intent startIntent = getIntent();
		articleId = startIntent.getStringExtra("articleId");
		appId = startIntent.getStringExtra("appId");
		showArticleView = "YES".equals(startIntent.getStringExtra("showArticleView"));
		shouldAutoupdateCollection = startIntent.getStringExtra("shouldAutoupdateCollection");
		shouldStayInStack = startIntent.getStringExtra("shouldStayInStack");
	}

	private void loadPost() {
		WebApiHelper.getInstance(this).requestPostData(TAG, new PostDataRequest(articleId), new Callback<PostDataResponse>() {
			@Override
			public void success(PostDataResponse data, Response response) {
				Article article = ApiParseResponse.parsePostDataResponse(data);
				// An appId from the extras wins; only without one is the post's collection id
				// used, both here and for Up.
				if (appId == null)
					appId = article.getCollectionId();
				// Back to a parent CollectionHomeActivity opened with no extras (push, web link) shows this collection.
				AppExpressApp.getInstance().setAppIdSelected(appId);
				getSupportActionBar().setTitle(article.getCollection().getTitle());
				// Each post starts again at page 1, so the next "more" asks for page 2.
				mCommentsPage = 1;
				// The adapter is rebuilt on every load with a copy of the comments; "more" shows
				// while totalPages > 1, so totalPages 1 gives none.
				mAdapter = new PostViewRVAdapter(showArticleView ? article : null,
						article.hasComments() ? new ArrayList<Comment>(article.getComments()) : null, data.comments.totalPages > mCommentsPage);
				mAdapter.setArticleVideoPlayHandler(PostViewActivity.this);
				mAdapter.setArticleShareHandler(PostViewActivity.this);
				mAdapter.setUserTapHandler(PostViewActivity.this);
				mAdapter.setMoreCommentsTapHandler(PostViewActivity.this);
				mRecyclerView.setAdapter(mAdapter);
			}

			@Override
			public void failure(RetrofitError error) {
				Log.w(TAG, "requestPostData failed: " + error.getMessage());
				Toast.makeText(getApplicationContext(), getString(R.string.connecting_failed), Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void loadComments(final int page) {
		WebApiHelper.getInstance(this).requestCommentsList(TAG, new CommentsListRequest(articleId, String.valueOf(page)),
				new Callback<CommentsListResponse>() {
			@Override
			public void success(CommentsListResponse data, Response response) {
				// The page is recorded only on success, so after a failed "more" the next tap asks
				// for the same page again.
				mCommentsPage = page;
				List<Comment> comments = new ArrayList<Comment>();
				for (CommentsListDetails details : data.comments) {
					Comment comment = new Comment();
					comment.setId(details.getId());
					comment.setUser(details.getUser());
					comment.setText(details.getText());
					comment.setCreationTime(details.getCreationTime());
					comment.setNick(details.getNick());
					comment.setAvatar(details.getAvatar());
					comments.add(comment);
				}
				// After a new comment the first page comes again and replaces the list, emptied only as the adapter is told.
				if (page == 1)
					mAdapter.onReloadComments();
				// The "more" flag is on while pages remain: page 2 of 3 gives true, page 3 of 3
				// false.
				mAdapter.updateComments(comments, data.totalPages > page);
			}

			@Override
			public void failure(RetrofitError error) {
				Log.w(TAG, "requestCommentsList failed: " + error.getMessage());
			}
		});
	}

	@Override
	public void onMoreCommentsTap() {
		// Asks for the page after the last one loaded.
		loadComments(mCommentsPage + 1);
	}

	private void sendComment() {
		// Trimmed, so text of only spaces is never sent.
		final String text = mCommentText.getText().toString().trim();
		if (text.length() == 0)
			return;
		// When not signed in, the text stays in the field and is sent by onActivityResult once the
		// login succeeds.
		if (!AppExpressApp.getUserSession().isActive()) {
			startActivityForResult(new Intent(this, LoginAppExpress.class), LOGIN_FOR_COMMENT_REQUESTCODE);
			return;
		}
		WebApiHelper.getInstance(this).requestCommentAdd(TAG, new CommentAddRequest(articleId, text), new Callback<CommentAddResponse>() {
			@Override
			public void success(CommentAddResponse data, Response response) {
				// The field is cleared only on success, so a failed send keeps the text for
				// another try.
				mCommentText.setText("");
				// Reloading from page 1 shows the new comment and sets mCommentsPage back to 1.
				loadComments(1);
			}

			@Override
			public void failure(RetrofitError error) {
				Toast.makeText(getApplicationContext(), getString(R.string.connecting_failed), Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The comment written before the login is sent once the user is signed in.
		if (requestCode == LOGIN_FOR_COMMENT_REQUESTCODE && AppExpressApp.getUserSession().isActive())
			sendComment();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home && (isTaskRoot() || "NO".equals(shouldStayInStack))) {
			// Opened from outside the app: Up goes to the post's collection instead of leaving the app.
			Intent upIntent = NavUtils.getParentActivityIntent(this);
			upIntent.putExtra("appId", appId);
			upIntent.putExtra("shouldAutoupdateCollection", shouldAutoupdateCollection);
			startActivity(upIntent);
			// Finishing keeps this post off the back stack under the collection.
			finish();
			return true;
		}
		// Other items, and Up inside the app, go to the base class.
		return super.onOptionsItemSelected(item);
	}
}
