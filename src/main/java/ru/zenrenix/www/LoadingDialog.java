/*
 * Keeps one progress dialog for each DialogType in a static registry and acts as a timeout for
 * waiting on the server. show creates the dialog on first use, displays it and starts a delayed
 * message: 15 s for WaitConfirmOECOrder and 7 s for the other types. If close has not run by then,
 * the handler cancels the dialog, calls Core.sayNoResponse and disconnects the Network instance.
 * close stops the timer and drops the dialog, and replaceContext rebuilds the dialog on a new
 * Context.
 */
package ru.zenrenix.www;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import ru.zenrenix.www.Network.Network;
import ru.zenrenix.www.utils.Logger;

    public class LoadingDialog {
        public enum DialogType{
            ShiftPlan,
            OrderView,
            OrderHist,
            WaitConfirmOECOrder;

            @Override
            public String toString(){
                // Supplies the dialog's message: a market-response text for WaitConfirmOECOrder
                // and a generic loading text for the rest.
                switch (this) {
                    case WaitConfirmOECOrder:
                        return Core.getString(R.string.market_response);
                    default:
                        return Core.getString(R.string.dlg_loading);
                }
            }

            public int getReconnectTimeMsec(){
                switch (this) {
                    case WaitConfirmOECOrder:
                        return 15000;
                    default:
                        return 7000;
                }
            }
        }

        /**
         * Filled only by getInstance and never emptied, so each type keeps a single instance.
         */
        private static ArrayList<LoadingDialog> dialogs = new ArrayList<LoadingDialog>();
        private DialogType dialogType;  // тип диалога
        private ProgressDialog dialog;  // окно ожидания ответа от сервера
        private Handler reconnectHandler;

        private LoadingDialog(DialogType type){
            dialogType = type;
            createReconnectHandler();
        }

        /**
         * Returns the registered instance for the type, creating and registering it on first
         * request.
         */
        public static LoadingDialog getInstance(DialogType type){
            for(LoadingDialog loadingDlg:dialogs)
                if (loadingDlg.dialogType.equals(type))
                    return loadingDlg;

            dialogs.add(new LoadingDialog(type));
            return dialogs.get(dialogs.size()-1);
        }

        public void show(Context context){
            // The dialog is reused until close or a timeout discards it; each show restarts the
            // countdown.
            if(dialog == null)
                createDialog(context);

            dialog.show();
            startReconnectHandler();
        }

        private void createReconnectHandler(){
            reconnectHandler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    // A null dialog means close already ran, so a late message does nothing.
                    if(dialog != null){
                        dialog.cancel();
                        dialog = null;
                        Core.sayNoResponse();
                        Network.getInstance().disconnect();
                    }
                }
            };
        }

        private void startReconnectHandler(){
            // Clears any pending message first, so a repeated show restarts the countdown instead
            // of adding a second timeout.
            reconnectHandler.removeMessages(0);
            reconnectHandler.sendEmptyMessageDelayed(0, dialogType.getReconnectTimeMsec());
        }

        private void stopReconnectHandler() {
            reconnectHandler.removeMessages(0);
        }

        private void createDialog(Context context){
            dialog = new ProgressDialog(context);
            // The user cannot dismiss it; it ends only through close, replaceContext or the
            // timeout.
            dialog.setCancelable(false);
            dialog.setMessage(dialogType.toString());
        }

        public void close(){
            try{
                if(dialog != null){
                    stopReconnectHandler();
                    dialog.cancel();
                    dialog = null;
                }
            }catch(Exception e){
                Logger.error(e);
            }
        }

        /**
         * Swaps the old dialog for one built on the given context and shows it at once. The
         * reconnect timer is left as it is.
         */
        public void replaceContext(Context context){
            try{
                if(dialog != null)
                    dialog.dismiss();
            }catch(Exception e){
                Logger.error(e);
            }
            dialog = null;
            createDialog(context);
            dialog.show();
        }

        public boolean isShowing(){
            return dialog != null && dialog.isShowing();
        }
    }
