/*
 * Shows a paged list of notifications in a retained dialog that cannot be cancelled and sits at
 * the top-right, just below the action bar. onActivityCreated sends the first server request only
 * while the state is INITIAL. Later pages are requested from the footer, using the running offset
 * `from` and the fixed page size `limit`. Each response is filtered by event type and appended to
 * mNotifs, and callState then moves from CALLING to NO_CALL, or to ON_LAST when a page comes back
 * empty. The three set…Views methods switch between the list, progress and empty layouts. The
 * inner adapter reads mNotifs directly, so invalidateViews is what refreshes the rows, and picking
 * a row passes that item to the registered listener before the fragment is detached.
 */
package com.syranix.appexpress.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.syranix.appexpress.R;
import com.syranix.appexpress.app.AppExpressApp;
import com.syranix.appexpress.interfaces.NotifsDialogFragmentListener;
import com.syranix.appexpress.model.EventTypes;
import com.syranix.appexpress.model.webapi.NotifsListDetails;
import com.syranix.appexpress.model.webapi.NotifsListRequest;
import com.syranix.appexpress.model.webapi.NotifsListResponse;
import com.syranix.appexpress.webapi.WebApiHelper;
import com.syranix.quotes.shared.model.Screen;
import com.syranix.quotes.shared.screens.utils.ScreenUtils;
import com.syranix.quotes.shared.utils.ImageDisplayer;
import com.syranix.quotes.shared.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NotifsDialogFragment extends DialogFragment {

    /**
     * Receives the picked notification; it is set and cleared only through the set/release methods
     * below, and while it is null a row tap just closes the dialog.
     */
    private NotifsDialogFragmentListener mListener;


    private ViewGroup rootView;
    private ListView notifsList;
    private LinearLayout notifsFoot;
    private TextView notifsMore;
    private RelativeLayout relNoNotifs;
    private NotifsListAdapter notifsAdapter;

    /**
     * Offset of the next page, advanced by the raw number of notifications received before
     * filtering. Example: a first page of 10 with 3 filtered out grows mNotifs by 7, yet from
     * becomes 10.
     */
    private int from;
    /**
     * Sent only on footer requests; the first request passes null for both from and limit, so the
     * server picks that page.
     */
    private final int limit = 10;
    private CallingState callState;
    private ArrayList<NotifsListDetails> mNotifs;
    /**
     * INITIAL until the first request; CALLING while a request is in flight; NO_CALL when idle and
     * more pages may exist; ON_LAST after an empty page. The footer requests only in NO_CALL, so
     * two calls never overlap from that path.
     */
    enum CallingState { INITIAL, NO_CALL, CALLING, ON_LAST }


    public static NotifsDialogFragment newInstance() {
        return new NotifsDialogFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps mNotifs, from and callState across configuration changes, and onCreate
        // is not called again, so setInitialValues does not wipe the loaded list on rotation.
        setRetainInstance(true);
        // With cancelling off, the dialog closes only through the BACK key listener, a tap on the
        // empty panel or a row pick, and each of these detaches the fragment instead of dismissing
        // it.
        setCancelable(false);

        setInitialValues();
    }

    private void setInitialValues() {
        setCallState(CallingState.INITIAL);
        setNotifs(new ArrayList<NotifsListDetails>());
        setFrom(0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // BACK key detaches the dialog
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean answer = false;
                // The isDetached check stops a second detach from being committed; returning true
                // consumes the key, so the default BACK handling does not also run.
                if ( (keyCode == KeyEvent.KEYCODE_BACK) &&
                     (!isDetached()) ) {
                    getFragmentManager().beginTransaction().detach(NotifsDialogFragment.this).commit();
                    answer = true;
                }
                return answer;
            }
        });

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.notifs_dialog_fragment, container, false);

        relNoNotifs = (RelativeLayout) rootView.findViewById(R.id.notifsRelNoNotifs);

        notifsList = (ListView) rootView.findViewById(R.id.notifsList);
        notifsFoot = (LinearLayout) rootView.findViewById(R.id.notifsFoot);
        // The footer starts with the disabled background; setShowNotifsViews turns it white once a
        // page is shown.
        notifsFoot.setBackgroundColor(getResources().getColor(R.color.dialog_bckg_disabled));

        notifsMore = (TextView) rootView.findViewById(R.id.notifsMore);
        notifsMore.setText(getResources().getString(R.string.more_notifications).toUpperCase());


        notifsAdapter = new NotifsListAdapter();
        notifsList.setAdapter(notifsAdapter);


        notifsFoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewIn) {

                // Si NO se esta llamando al servidor --> pido mas notifs
                if ( (Utils.isOnline(getActivity())) &&
                     (getCallingState() == CallingState.NO_CALL) ) {

                    // setProgressViews hides the list and disables the footer before the request,
                    // and requestNotifsList then sets CALLING, so a second tap cannot start
                    // another load.
                    setProgressViews();
                    requestNotifsList( String.valueOf(getFrom()), String.valueOf(getLimit()) );
                }

            }
        });


        // The empty-state panel doubles as a close control.
        relNoNotifs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewIn) {
                if (!isDetached()) {
                    getFragmentManager().beginTransaction().detach(NotifsDialogFragment.this).commit();
                }
            }
        });


        notifsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mNotifs directly because the adapter is backed by that same
                // list; the dialog is detached whether or not a listener is registered.
                if ( (mListener != null) &&
                        (getNotifs() != null) &&
                        (getNotifs().size() > 0) ) {

                    mListener.onNotificationSelected(getNotifs().get(position));
                }
                if (!isDetached()) {
                    getFragmentManager().beginTransaction().detach(NotifsDialogFragment.this).commit();
                }
            }
        });


        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only a fresh instance is INITIAL; a retained instance coming back after rotation or
        // re-entry skips the network and redraws from the mNotifs it already holds.
        if (getCallingState() == CallingState.INITIAL) {

            // Primera llamada
            requestNotifsList (null, null);

        } else {

            // gira pantalla o sale y vuelve, etc
            if ( noNotifsToShow() ) {
                // CASO MAS IMPROBABLE no habria notifs para mostrar
                setNoNotifsViews();

            } else {

                // HABIA notifs para mostrar, las muestro...
                setShowNotifsViews();
                notifsList.invalidateViews();
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Size and position depend on the current orientation, so they are recomputed on each
        // resume rather than once.
        setDialogAttrs();
    }

    @Override
    public void onDestroyView() {
        // For a retained dialog, clearing the dismiss message means that destroying the view
        // during a configuration change does not send the dismissal that would remove the
        // fragment.
        if ( (getDialog() != null) && (getRetainInstance()) ) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        // The network callbacks treat a null mNotifs as a sign that the fragment was destroyed
        // while the request was pending, so this must be cleared here for their early returns to
        // work.
        if (mNotifs != null) {
            mNotifs = null;
        }

        if (notifsList != null) {
            notifsList = null;
        }

        if (notifsAdapter != null) {
            notifsAdapter = null;
        }

        if (notifsFoot != null) {
            notifsFoot = null;
        }

        if (notifsMore != null) {
            notifsMore = null;
        }

        if (rootView != null) {
            rootView = null;
        }

        super.onDestroy();
    }


    /**
     * Se posiciona el dialog de acuerdo al width y el height definidos
     * previamente y a la gravedad elegida.
     */
    private void setDialogAttrs() {

        // Used as the y offset with TOP gravity, so the dialog begins just under the action bar.
        int barHeight = (int) getResources().getDimension(R.dimen.abc_action_bar_default_height_material);

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.TOP | Gravity.RIGHT;
        // Clearing the dim flag leaves the content behind the dialog undimmed.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlp.y = barHeight;
        wlp.width = getDialogWidth();
        wlp.height = getDialogHeight();
        window.setAttributes(wlp);
    }

    /**
     * Retorna el ancho del dialog de acuerdo a su layout (absolute)
     * Si es MENOR, ocupo toda la view padre
     * Si es MAYOR, ocupo 2/3 de la view parent
     */
    private int getDialogWidth() {

        // Starts from the full pixel width. The screen width from ScreenUtils, in dp, is compared
        // with 720 in portrait or 1024 in landscape, and at or above that limit two thirds is
        // used. Example: 2048 px in landscape at density 2.0 gives 1024 dp, which reaches the
        // limit, so the width is 2048 / 3 * 2 = 682 * 2 = 1364.
        int dialogWidth = getResources().getDisplayMetrics().widthPixels;
        int densityLimit = 0;

        // portrait
        if (isPortrait()) {
            densityLimit = 720;
            // landscape
        } else {
            densityLimit = 1024;
        }


        if (getNumOnDensity(ScreenUtils.getScreen(getActivity()).getWidth()) >= densityLimit) {

            // Integer division runs before the multiplication, so the remainder is dropped first,
            // as in the 1364 example above.
            dialogWidth = dialogWidth / 3 * 2;

        }

        return dialogWidth;
    }

    /**
     * Retorna el alto del dialog de acuerdo a su layout (absolute)
     * Si es MAYOR y en portrait, ocupo 2/3 de la view parent
     * Si no, ocupo toda la view padre menos la action bar
     */
    private int getDialogHeight() {

        int barHeight = (int)getResources().getDimension(R.dimen.abc_action_bar_default_height_material);
        // Starts from the full pixel height.
        int dialogHeight = getResources().getDisplayMetrics().heightPixels;
        int densityLimit = 0;

        // portrait
        if (isPortrait()) {
            densityLimit = 720;
            // landscape
        } else {
            densityLimit = 1024;
        }

        float numHeight =  getNumOnDensity(ScreenUtils.getScreen(getActivity()).getHeight());
        // The condition reduces to: two thirds of the height only in portrait with a dp height of
        // at least 720, and otherwise the full height minus the action bar. Example: 2560 px in
        // portrait at density 2.0 gives 1280 dp, so 2560 / 3 * 2 = 853 * 2 = 1706; 1920 px at
        // density 3.0 gives 640 dp, so 1920 minus barHeight.
        if ( (numHeight < densityLimit) ||
                (numHeight >= densityLimit) &&
                        (!isPortrait())) {
            dialogHeight = dialogHeight - barHeight;

        } else if (numHeight >= densityLimit) {

            dialogHeight = dialogHeight / 3 * 2;
        }

        return dialogHeight;
    }

    private boolean isPortrait() {
        boolean isPortrait = false;

        Screen screen = ScreenUtils.getScreen(getActivity());
        // Equal width and height count as landscape.
        if (screen.getWidth() < screen.getHeight()) {
            isPortrait = true;
        } else {
            isPortrait = false;
        }

        return isPortrait;
    }

    /**
     * Pasa un valor absoluto a valor delimitado por la cantidad
     * de pixeles x cada dps que tenga el dispositivo.
     */
    private float getNumOnDensity(int numToChange) {

        // Converts pixels to dp; for example, 1440 px / 3.0 = 480 dp.
        float dispDensity = getResources().getDisplayMetrics().density;
        return numToChange / dispDensity;
    }


    /**
     * Consulto al servidor la lista de notificaciones
     * a partir de "from", como mucho "limit".
     */
    private void requestNotifsList(String from, String limit) {

        // CALLING is set before the request goes out, so footer taps are ignored until a callback
        // resets the state.
        setCallState(CallingState.CALLING);

        WebApiHelper.getInstance(AppExpressApp.getContext()).requestNotifsList(getClass().getSimpleName(),
                                                                new NotifsListRequest(from, limit),
                                                                new Callback<NotifsListResponse>() {
            @Override
            public void failure(RetrofitError error) {

                // el fragment se destruyo mientras se esperaba la respuesta
                if (getNotifs() == null) {
                    return;
                }
                // Returning to NO_CALL re-enables the footer path; from was not advanced, so a
                // retry asks for the same page again.
                setCallState(CallingState.NO_CALL);
                Crashlytics.log("Fallo en parse Request NotifsList (NotifsDialogFragment.requestNotifsList())");
                Toast.makeText(NotifsDialogFragment.this.getActivity(), R.string.connecting_failed, Toast.LENGTH_LONG).show();

                // If nothing has loaded yet the whole dialog is closed; otherwise the list is
                // shown again and the footer is re-enabled by setShowNotifsViews.
                if (noNotifsToShow()) {
                    // CASO MAS IMPROBABLE no habria notifs para mostrar
                    dismiss();
                } else {

                    // HABIA notifs para mostrar, las muestro...
                    setShowNotifsViews();
                    notifsList.invalidateViews();
                }
            }

            @Override
            public void success(NotifsListResponse data, Response response) {

                // Same destroyed-fragment guard as in failure.
                if (getNotifs() == null) {
                    return;
                }
                showNotifs(data);
            }
        });
    }

    /**
     * Defino el Listener para comunicarme con quien me contiene
     */
    public void setNotifsDialogFragmentListener(NotifsDialogFragmentListener listener) {
        this.mListener = listener;
    }

    /**
     * Libero el Listener si es el mismo que el definido
     */
    public void releaseNotifsDialogFragmentListener(NotifsDialogFragmentListener listener) {

        // Clears the listener only when the caller passes the instance currently held, so a
        // release from an older owner cannot drop a listener registered later.
        if ( (mListener != null) &&
             (mListener == listener) ) {

            mListener = null;
        }
    }


    /**
     * Muestro todas las notificaciones en el dialogo.
     */
    private void showNotifs(NotifsListResponse notifs) {

        // NO_CALL is set first and may become ON_LAST below; setShowNotifsViews reads this state
        // to style the footer, so the state must be final before the views are updated.
        setCallState(CallingState.NO_CALL);


        // A non-empty page is filtered, from advances by the unfiltered length to keep server
        // paging aligned, and only the kept items are appended.
        if ( (notifs != null) &&
             (notifs.notifications != null) &&
             (notifs.notifications.length != 0) ) {

            // muestro los mensajes
            ArrayList<NotifsListDetails> newNotifs = new ArrayList<NotifsListDetails>(Arrays.asList(notifs.notifications));
            newNotifs = filterByEvent(newNotifs);
            setFrom( getFrom() + notifs.notifications.length );
            addToNotifs( newNotifs );
        }


        // Si NO llegaron Notifs nuevas --> deshabilito el MAS_MENSAJES
        if ( (notifs == null) ||
             (notifs.notifications == null) ||
             (notifs.notifications.length == 0) ) {

            // no hay mas mensajes en el listado
            setCallState(CallingState.ON_LAST);
            notifsMore.setTypeface(null, Typeface.ITALIC);
            notifsMore.setTextColor(getResources().getColor(R.color.dialog_label_disabled));
            notifsFoot.setEnabled(false);

            // Nothing loaded at all and no more pages: show the empty panel and skip the list
            // refresh.
            if ( noNotifsToShow() ) {
                setNoNotifsViews();
                return;
            }
        }


        // A non-empty page can still leave mNotifs empty when every item was filtered out, so this
        // check is needed even after new data arrives.
        if (noNotifsToShow()) {

            // CASO MAS IMPROBABLE no habria notifs para mostrar
            setNoNotifsViews();

        } else {

            // HABIA notifs para mostrar, las muestro...
            setShowNotifsViews();
        }

        // actualizo el adapter con todo lo enviado
        notifsList.invalidateViews();
    }


    private void setShowNotifsViews() {

        rootView.setBackgroundColor(getResources().getColor(android.R.color.white));

        // The progress panel is looked up on each call instead of being cached.
        RelativeLayout relProgress = (RelativeLayout) rootView.findViewById(R.id.notifsRelProgress);
        relProgress.setVisibility(View.GONE);

        relNoNotifs = (RelativeLayout) rootView.findViewById(R.id.notifsRelNoNotifs);
        relNoNotifs.setVisibility(View.GONE);

        notifsList.setVisibility(View.VISIBLE);
        // en la ultima pagina el MAS_MENSAJES queda deshabilitado
        boolean onLast = (getCallingState() == CallingState.ON_LAST);
        // The footer is styled and enabled to match ON_LAST, so on the last page it stays grey and
        // inert.
        notifsMore.setTextColor(getResources().getColor(onLast ? R.color.dialog_label_disabled : R.color.dialog_label));

        notifsFoot.setBackgroundColor(getResources().getColor(android.R.color.white));
        notifsFoot.setEnabled(!onLast);
    }

    /**
     * Used while a footer-triggered page loads: the list is hidden and the progress panel is shown
     * over the dimmed background.
     */
    private void setProgressViews() {

        rootView.setBackgroundColor(getResources().getColor(R.color.dialog_bckg_disabled));
        notifsList.setVisibility(View.GONE);

        notifsMore.setTextColor(getResources().getColor(R.color.dialog_label_disabled));
        notifsFoot.setBackgroundColor(getResources().getColor(R.color.dialog_bckg_disabled));
        notifsFoot.setEnabled(false);

        relNoNotifs = (RelativeLayout) rootView.findViewById(R.id.notifsRelNoNotifs);
        relNoNotifs.setVisibility(View.GONE);

        RelativeLayout relativeProgress = (RelativeLayout) rootView.findViewById(R.id.notifsRelProgress);
        relativeProgress.setVisibility(View.VISIBLE);

    }

    /**
     * The footer is hidden entirely here; setShowNotifsViews changes its enabled state but not its
     * visibility.
     */
    private void setNoNotifsViews() {

        rootView.setBackgroundColor(getResources().getColor(R.color.dialog_bckg_disabled));
        notifsList.setVisibility(View.GONE);

        notifsMore.setTextColor(getResources().getColor(R.color.dialog_label_disabled));
        notifsFoot.setEnabled(false);
        notifsFoot.setVisibility(View.GONE);

        RelativeLayout relativeProgress = (RelativeLayout) rootView.findViewById(R.id.notifsRelProgress);
        relativeProgress.setVisibility(View.GONE);

        relNoNotifs = (RelativeLayout) rootView.findViewById(R.id.notifsRelNoNotifs);
        relNoNotifs.setVisibility(View.VISIBLE);
    }


    // ======================================================================
    // SETs y GETs varios
    // ======================================================================
    private void setCallState(CallingState newState) {
        this.callState = newState;
    }
    private CallingState getCallingState() {
        return this.callState;
    }


    private void setFrom(int newFrom) {
        this.from = newFrom;
    }
    private int getFrom() {
        return this.from;
    }


    private int getLimit() {
        return this.limit;
    }

    private ArrayList<NotifsListDetails> getNotifs() {
        return this.mNotifs;
    }
    private void setNotifs(ArrayList<NotifsListDetails> newNotifs) {
        this.mNotifs = newNotifs;
    }
    private void addToNotifs(ArrayList<NotifsListDetails> newNotifs) {
        // Expects mNotifs to be non-null; the callbacks return early before reaching this when the
        // fragment has been destroyed.
        this.mNotifs.addAll(newNotifs);
    }

    /**
     * Solo las que estan contempladas en la APP se muestran
     * en la lista, filtro...
     */
    private ArrayList<NotifsListDetails> filterByEvent(ArrayList<NotifsListDetails> notifs) {

        // Keeps the server order and keeps only the items whose event type
        // EventTypes.isContemplated accepts; a null input yields an empty list.
        ArrayList<NotifsListDetails> withEventsContemplated = new ArrayList<NotifsListDetails>();

        if (notifs != null) {

            for (int noti = 0; noti < notifs.size(); noti++) {
                if ( EventTypes.isContemplated(notifs.get(noti).getEventType()) ) {
                    withEventsContemplated.add(notifs.get(noti));
                }
            }
        }

        return withEventsContemplated;
    }

    private boolean noNotifsToShow() {
        // Null covers the destroyed-fragment case as well as an empty list.
        return ( (getNotifs() == null) ||
                 (getNotifs().size() == 0) );

    }


    // ======================================================================
    // CLASE LOCAL: Adapter del ListView de Notifs
    // ======================================================================
    private class NotifsListAdapter extends BaseAdapter {

        public NotifsListAdapter() {}

        @Override
        public int getCount() {
            // Reports 0 rows once onDestroy has nulled the list.
            return ( (NotifsDialogFragment.this.getNotifs() != null) ? NotifsDialogFragment.this.getNotifs().size() : 0 );
        }

        @Override
        public NotifsListDetails getItem(int position) {
            return NotifsDialogFragment.this.getNotifs().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Long.valueOf turns the notification's id into the long row id that the adapter API
            // expects.
            return Long.valueOf( NotifsDialogFragment.this.getNotifs().get(position).getId() );
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are recycled, and the ViewHolder kept in the row tag saves repeating the
            // findViewById lookups on each bind.
            View rowView = convertView;
            NotifsListDetails aNotif = getItem(position);

            // reuse views
            if (rowView == null) {

                LayoutInflater inflater = NotifsDialogFragment.this.getActivity().getLayoutInflater();
                rowView = inflater.inflate(R.layout.notifs_dialog_item, null);
                // configure view holder
                ViewHolder viewHolder = new ViewHolder();

                viewHolder.iconNotifs = (ImageView) rowView.findViewById(R.id.iconNotifs);
                viewHolder.titleNotifs = (TextView) rowView.findViewById(R.id.titleNotifs);
                viewHolder.descripNotifs = (TextView) rowView.findViewById(R.id.descripNotifs);
                rowView.setTag(viewHolder);
            }

            // fill data
            ViewHolder holder = (ViewHolder) rowView.getTag();


            // ICON, get desde servidor y mostrar
            if ( (aNotif.getIconUrl() != null) &&
                 (!aNotif.getIconUrl().equals("")) ) {

                ImageDisplayer.getInstance().displayRemoteImage(AppExpressApp.getContext(), aNotif.getIconUrl(), holder.iconNotifs);

            }

            // TITLE
            if ( (aNotif.getTitle() != null) &&
                 (!aNotif.getTitle().equals("")) ) {

                holder.titleNotifs.setText(aNotif.getTitle());
            }

            // DESCRIPCION
            if ( (aNotif.getDescription() != null) &&
                 (!aNotif.getDescription().equals("")) ) {

                holder.descripNotifs.setText(aNotif.getDescription());
                holder.descripNotifs.setVisibility(View.VISIBLE);

            } else {
                holder.descripNotifs.setVisibility(View.GONE);
            }


            // devuelvo la view pintada lista para usar
            return rowView;
        }

        /**
         * Caches a row's three child views; one is created per inflated row and is stored in its
         * tag.
         */
        class ViewHolder {
            public ImageView iconNotifs;
            public TextView titleNotifs;
            public TextView descripNotifs;
        }
    }
}
