/*
 * Handles card payments for balance top-ups and order payments. These go either through an online
 * payment gateway or through external card-reader apps launched by intent. Online top-ups that
 * come back pending are queued with their creation time. A repeating timer then polls the gateway
 * for each one until it needs confirmation, finishes, or has waited over fifteen minutes;
 * confirmation goes through a web form or a code-entry dialog. Card-reader replies are parsed into
 * PaymentInfo and passed to the taximeter data, or kept in a list mirrored to Payments.dat and
 * sent over the network. All state is static and shared by every caller.
 */
package ru.zenrenix.www;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import ru.zenrenix.www.Network.Network;
import ru.zenrenix.www.PayGate.PayGateAPI;
import ru.zenrenix.www.Storage.BankCard.BankCard;
import ru.zenrenix.www.misc.Enums;
import ru.zenrenix.www.misc.PaymentInfo;
import ru.zenrenix.www.misc.QueryParams;
import ru.zenrenix.www.ui.ApiAct;
import ru.zenrenix.www.utils.DialogMsg;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.Utils;
import ru.toucan.api.APIPaymentResult;
import ru.toucan.api.APIResult;

public class PaymentInfoStorage
{
  /**
   * Keeps a second confirmation dialog from being opened; set on the UI thread once the dialog is
   * shown and cleared in its result callback.
   */
  private static boolean isShowingConfirmDialog = false;
  /**
   * Created lazily by addPaymentInfoInWaitList, walked by the timer and shrunk by
   * deletePaymentInWaitPaymentList, which relies on entries matching by payment id.
   */
  private static LinkedList<PaymentPendingConfirm> paymentPendingConfirmList;
  /**
   * Stays null until load() runs; each method that reads it loads it first, so it mirrors
   * Payments.dat.
   */
  private static ArrayList<PaymentInfo> paymentInfoList;

  /**
   * On each tick every queued entry is polled; the timer stops itself once the list is null or
   * empty and is started again by addPaymentInfoInWaitList.
   */
  private static EverySecTimer paymentPendingConfirmTimer = new EverySecTimer(15000)
  {
    @Override
    public void onTick()
    {
      try
      {
        if (paymentPendingConfirmList == null || paymentPendingConfirmList.isEmpty())
        {
          stop();
        }
        else
        {
          // An explicit iterator lets expired entries be removed during the walk; an expired entry
          // is still polled one last time before it is dropped.
          Iterator<PaymentPendingConfirm> iterator = paymentPendingConfirmList.iterator();
          while (iterator.hasNext())
          {
            PaymentPendingConfirm paymentPendingConfirm = iterator.next();
            requestPaymentInfo(paymentPendingConfirm.paymentId);
            if (paymentPendingConfirm.isOverTime())
              iterator.remove();
          }
        }
      }
      catch (Exception ex)
      {
        // An exception only ends the current tick's walk and is logged; the timer is not stopped
        // here.
        Logger.error(ex);
      }
    }
  };

  /**
   * Wait-list entry holding a gateway payment id and the moment it was queued.
   */
  private static class PaymentPendingConfirm
  {
    /** Указание в мс максимального времени ожидания подтверждения проведения платежа (15 мин = 900 000 мс). */
    private static final int MAX_WAIT_TIME_IN_MSEC = 900000;
    long createTime;
    String paymentId;

    PaymentPendingConfirm(String paymentId)
    {
      this.createTime = System.currentTimeMillis();
      this.paymentId = paymentId;
    }

    /**
     * Entries are equal by payment id alone, so a freshly built instance with the same id can be
     * used to remove a queued one.
     */
    @Override
    public boolean equals(Object obj)
    {
      if (obj instanceof PaymentPendingConfirm)
      {
        PaymentPendingConfirm pendingConfirm = (PaymentPendingConfirm)obj;
        return paymentId.equals(pendingConfirm.paymentId);
      }
      return super.equals(obj);
    }

    /**
     * True once strictly more than 900000 ms have passed: queued at t=0, it is still false at
     * t=900000 and true at t=900001.
     */
    boolean isOverTime()
    {
      return System.currentTimeMillis() - createTime > MAX_WAIT_TIME_IN_MSEC;
    }
  }

  /**
   * load() always assigns a list, so size() can be called right after it.
   */
  private static boolean isExistPaymentInfo()
  {
    if (paymentInfoList == null)
      load();

    return paymentInfoList.size() > 0;
  }

  /** Запрос информации по платежу. */
  private static void requestPaymentInfo(final String paymentId)
  {
    // Outcomes: a payment awaiting confirmation goes to paymentConfirm and stays queued; a
    // non-pending one shows its response text and leaves the queue; a successful call with no
    // payment also leaves it; a failed call leaves the entry for the next tick until it expires.
    PayGateAPI.getPayment(Core.getMainActivity(), paymentId, new PayGateAPI.IPaymentListener()
    {
      @Override
      public void onResult(boolean success, PaymentInfo payment)
      {
        if (success && payment != null)
        {
          if (payment.isWaitingConfirm())
            paymentConfirm(payment);
          else
            if (!payment.isPending())
            {
              Core.showMessage(payment.getResponseText(Core.getApplication()));
              deletePaymentInWaitPaymentList(paymentId);
            }
        }
        else
          if (success)
            deletePaymentInWaitPaymentList(paymentId);
      }
    });
  }

  /** Подтверждение платежа. */
  private static void paymentConfirm(final PaymentInfo payment)
  {
    // Web-form confirmation opens the confirmation URI only while the app is in the foreground;
    // otherwise nothing happens and a later tick asks again.
    if (payment.isUseWebFormConfirm())
    {
      if (!Core.getApplication().isApplicationBroughtToBackground())
        Core.openUri(Core.getMainActivity(), payment.getConfirmationPath());
    }
    else
      showDialogConfirmPayment(payment);
  }

  /** Вывод на экран диалогового окна для ввода кода подтверждения платежа. */
  private static void showDialogConfirmPayment(final PaymentInfo payment)
  {
    if (!isShowingConfirmDialog)
    {
      // Prefers the activity currently on screen so the dialog appears over it, falling back to
      // the main activity.
      final Activity activity = Core.getActivityOnFirstPlane() != null ? Core.getActivityOnFirstPlane(): Core.getMainActivity();
      activity.runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          String message = activity.getString(R.string.s_confirm_payment_with_code, Utils.amnt2Str(payment.amount));
          new DialogMsg(activity).showEditText(message, "", "", new DialogMsg.IDialogEditListener() {
            @Override
            public void onResult(boolean result, String code)
            {
              // Cleared before acting so a later tick can show a new dialog; cancelling deletes
              // the payment at the gateway instead of leaving it pending.
              isShowingConfirmDialog = false;
              if (result)
                PayGateAPI.confirmPayment(activity, payment.payment, code);
              else
                PayGateAPI.deletePayment(activity, payment.payment);
            }
          });
          isShowingConfirmDialog = true;
        }
      });
    }
  }

  /** Удаление платежа из списка ожидающих подтверждения. */
  private static void deletePaymentInWaitPaymentList(String paymentId)
  {
    try
    {
      // Does nothing on an empty list; LinkedList.remove uses PaymentPendingConfirm.equals and
      // removes only the first entry with this id.
      if (paymentPendingConfirmList != null && !paymentPendingConfirmList.isEmpty())
        paymentPendingConfirmList.remove(new PaymentPendingConfirm(paymentId));
      }
    catch (Exception ex)
    {
      Logger.error(ex);
    }
  }

  /** Добавить новый платеж в список платежей, по которым ожидается подтверждение. */
  private static void addPaymentInfoInWaitList(PaymentInfo payment)
  {
    if (paymentPendingConfirmList == null)
      paymentPendingConfirmList = new LinkedList<PaymentPendingConfirm>();

    // Ids are not checked for duplicates, so the same payment queued twice is polled twice per
    // tick.
    paymentPendingConfirmList.add(new PaymentPendingConfirm(payment.payment));

    // Starting only when not already running keeps one polling loop for all queued payments.
    if (!paymentPendingConfirmTimer.isLaunched())
    {
      paymentPendingConfirmTimer.startNow();
    }
  }

  /** Send all payments which are in the list. */
  public static void sendAllPaymentInfo()
  {
    if (!isExistPaymentInfo())
      return;

    // Every stored entry is sent again; nothing is removed from the list here.
    for (PaymentInfo pi : paymentInfoList)
      Network.getInstance().sendPaymentInfo(0, pi);
  }

  private static void addPaymentInfo(PaymentInfo pi)
  {
    if (paymentInfoList == null)
      load();

    // An entry equal to one already stored is neither saved again nor resent.
    if (!paymentInfoList.contains(pi))
    {
      paymentInfoList.add(pi);
      save();
      Network.getInstance().sendPaymentInfo(0, pi);
    }
  }

  public static void removePaymentInfo(String payment)
  {
    if (paymentInfoList == null)
      load();

    // The break right after removal ends the for-each before its iterator advances again, avoiding
    // ConcurrentModificationException; only the first matching entry is removed.
    for (PaymentInfo pi : paymentInfoList)
    {
      if (pi.payment.equals(payment))
      {
        paymentInfoList.remove(pi);
        save();
        break;
      }
    }
  }

  /**
   * When the loader returns null an empty list is used, so paymentInfoList is non-null after this
   * call.
   */
  public static void load()
  {
    PreservingClassPaymentInfo object = (PreservingClassPaymentInfo)Utils.loadFileBySerializable("Payments.dat");
    paymentInfoList = object != null ? object.list : new ArrayList<PaymentInfo>();
  }

  /**
   * Writes the whole current list, wrapped in the holder below, replacing the previous file
   * contents.
   */
  public static void save()
  {
    Utils.saveFileBySerializable("Payments.dat", new PreservingClassPaymentInfo(paymentInfoList));
  }

  /**
   * Serializable holder stored in Payments.dat; changing its fields changes the stored format and
   * can stop load() from reading existing files.
   */
  private static class PreservingClassPaymentInfo implements Serializable
  {
    public ArrayList<PaymentInfo> list;

    private PreservingClassPaymentInfo(ArrayList<PaymentInfo> list)
    {
      this.list = list;
    }
  }

  /** Вызов внешнего приложения LifePay. */
  private static boolean openLifePay(Float amount, String description, String customerPhone, String additionalData)
  {
    try
    {
      QueryParams qp = new QueryParams(false);
      // additional_data comes back in the reply URI and is read by parseLifePayResponse to tell a
      // top-up from an order payment.
      qp.add("description", description).add("amount", amount).add("currency", 643).add("app_id", "111111").add("additional_data", additionalData);
      // The phone is sent only when longer than 10 characters and valid; a null customerPhone
      // throws here and the method returns false.
      if (customerPhone.length() > 10 && Utils.isValidNumberPhone(customerPhone))
        qp.add("customer_phone", customerPhone);
      Logger.debug("lifepay://?" + qp.toString());
      try
      {
        // Implicit intent carrying only the URI; if no app handles it, a toast is shown and false
        // is returned.
        Core.getMainActivity().startActivity(new Intent().setData(Uri.parse("lifepay://?" + qp.toString())));
        return true;
      }
      catch (ActivityNotFoundException e)
      {
        Core.showToastLong(String.format(Core.getString(R.string.err_app_not_found), "LifePay") , Toast.LENGTH_SHORT);
      }
    }
    catch (Exception ex)
    {
      Logger.error(ex);
    }

    return false;
  }

  /** Вызов внешнего приложения 2 CAN. */
  private static boolean open2Can(Float amount, String description, int requestCode)
  {
    // The intent is started from the main activity, so without one nothing is launched.
    if (Core.getMainActivity() == null)
      return false;

    // An empty secure code stops the payment with a message pointing to the preferences.
    if (Preferences.getTouCanSecureCode().equals(""))
    {
      Core.showMessage((String.format(Core.getString(R.string.warn_param_is_empty), Core.getString(R.string.pref_toucan_secure_code))) + Core.getString(R.string.warn_goto_preferences));
      return false;
    }

    try
    {
      final String __2CAN_PACKAGE_NAME = "ru.toucan";
      final String __2CAN_ACTION = __2CAN_PACKAGE_NAME + ".PAYMENT";

      Intent i = new Intent();
      i.setAction(__2CAN_ACTION);
      i.putExtra("PackageName", Core.getMainActivity().getPackageName());
      // Amount is sent in kopecks by rounding: 123.456 gives 12345.6, which rounds to 12346.
      i.putExtra("Amount", Math.round(amount * 100)); // Сумма транзакции в копейках
      i.putExtra("Description", description); // Описание платежа
      i.putExtra("SecureCode", Preferences.getTouCanSecureCode()); // API Secure code
      i.putExtra("FiscalizationFlag", 1); // Флаг фискализации

      Logger.debug("2Can: " + Core.getMainActivity().getPackageName() + " amount=" + amount + "; description=" + description + "; returnCode=" + requestCode);

      // The request code comes back with the result, and parse2CanResponse uses it to tell top-ups
      // from order payments.
      return ApiAct.show(Core.getMainActivity(), i, requestCode);
    }
    catch (Exception ex)
    {
      Logger.error(ex);
    }
    return false;
  }

  /** Преобразовывает данные LifePay в PaymentInfo. */
  private static PaymentInfo parseLifePayResponse(Uri data)
  {
    PaymentInfo pi = null;

    if (data != null)
    {
      try
      {
        URLDecoder.decode(data.getQuery(), "utf-8");

        final String FIELD_ADDITIONAL_DATA = "additional_data";

        String additionalData = data.getQueryParameter(FIELD_ADDITIONAL_DATA);

        // The value "balance" marks a top-up, as set in openCardReaderApp; a missing parameter
        // throws, is logged, and null is returned.
        pi = new PaymentInfo(data, additionalData.equals("balance"));
      }
      catch (Exception ex)
      {
        Logger.error(ex);
      }
    }
    return pi;
  }

  /** Преобразовывает данные 2 CAN в PaymentInfo. */
  private static PaymentInfo parse2CanResponse(int requestCode, int resultCode, Intent data)
  {
    try
    {
      Logger.debug("parse2CanResponse resultCode = " + resultCode +
                   " requestCode " + requestCode        +
                   " data "        + data);

      // Must equal REQUEST_CODE_PRESTAY in openCardReaderApp, or top-ups are no longer recognised.
      final int REQUEST_CODE_PRESTAY = 1052689;

      // Only a result extra of type APIPaymentResult counts as parseable data.
      boolean isConcurrentParsData = (data != null && data.hasExtra("result") &&
                                      (data.getParcelableExtra("result") instanceof APIPaymentResult));
      // Either failure returns null: a bad code has already shown its text in
      // isNotError2CanResultCode, and missing data shows the ErrorText extra or a generic error.
      if (!isNotError2CanResultCode(resultCode) || !isConcurrentParsData)
      {
        if (!isConcurrentParsData)
          showResponseErrorText(data);
        Logger.info("parse2CanResponse : " + resultCode + " isCorrect " + isConcurrentParsData);
      }
      else
      {
        APIPaymentResult payment = (APIPaymentResult)data.getParcelableExtra("result");
        return new PaymentInfo(payment, requestCode == REQUEST_CODE_PRESTAY);
      }
    }
    catch (Exception ex)
    {
      Logger.error(ex);
    }

    return null;
  }

  /** Проверка кода ошибки при оплате 2 CAN. */
  private static boolean isNotError2CanResultCode(int resultCode)
  {
    // Only these two values count as non-error here; any other code shows its APIResult text and
    // the caller returns null.
    final int RESULT_OK = 0;
    final int RESULT_CANCELED = -1;

    if (resultCode != RESULT_OK && resultCode != RESULT_CANCELED)
      Core.showMessage(APIResult.getResult(resultCode).text);

    return resultCode == RESULT_OK || resultCode == RESULT_CANCELED;
  }

  /** Сохранить данные об оплате с помощью внешнего приложения. */
  private static void saveResponsePaymentInfo(PaymentInfo pi)
  {
    // Holds a single reply: each save overwrites Payment.dat until
    // responseCardReaderApp(Application) consumes it.
    Utils.saveFileBySerializable("Payment.dat", pi);
  }

  public static void orderPayByBankCard(final Activity activity, int orderId, float summa, final String clientPhoneNumber)
  {
    final float amount = summa;

    String description = "";

    // A positive order id is appended to the order description; zero or negative uses the generic
    // one.
    if (orderId > 0)
      description = activity.getString(R.string.s_description_order) + orderId;
    else
      description = activity.getString(R.string.s_description_border);

    final String finalDescription = description;

    // With several readers the user picks one; the spinner index is zero-based, so the first item
    // becomes parseOf(1). With one reader it is used directly, and an empty list makes get(0)
    // throw.
    if (Preferences.getMPosReaderList().size() > 1)
    {
      // Выбор типа эквайринга при оплате заказа. Если возможно использовать только один, то не спрашивать ничего.
      String[] mPoseReaders = Utils.arrayListObjectToMassiv(Preferences.getMPosReaderList());

      new DialogMsg(activity).showSpinner(R.string.s_choose_paysystem, mPoseReaders, -1, new DialogMsg.IDialogSpinnerListener()
      {
        @Override
        public boolean onResult(boolean ok, int index)
        {
          if (!ok)
            return true;

          openCardReaderApp(amount, finalDescription, clientPhoneNumber, true, Enums.MPosReaderEnum.parseOf(index+1));
          return true;
        }
      });
    }
    else
      openCardReaderApp(amount, description, clientPhoneNumber, true, (Enums.MPosReaderEnum)Preferences.getMPosReaderList().get(0));
  }

  public static boolean putBalanceOnline(final Context context, String phoneNumber, Float summa, BankCard card)
  {
    try
    {
      // Returns true once the request is issued, not when the payment succeeds; a pending result
      // is queued for polling and the response text is shown in every successful case.
      PayGateAPI.createPayment(context, card.id, summa, phoneNumber, new PayGateAPI.IPaymentListener()
      {
        @Override
        public void onResult(boolean success, PaymentInfo payment)
        {
          if (success && payment != null)
          {
            if (payment.isPending())
              addPaymentInfoInWaitList(payment);

            Core.showMessage(payment.getResponseText(context));
          }
          else
            Core.showToast(R.string.s_payment_error_create);
        }
      });
      return true;
    }
    catch (Exception ex)
    {
      Logger.error(ex);
    }
    return false;
  }

  /** Зачисление баланса через мобильную читалку карт. */
  public static boolean putBalanceCardReader(String description, float amount, Enums.MPosReaderEnum reader)
  {
    String customerPhone = "";
    // Top-ups send no phone and isOrderPayment false, giving "balance" or the top-up request code
    // depending on the reader.
    return openCardReaderApp(amount, description, customerPhone, false, reader);
  }

  /** Открытие приложения мобильного устройства для оплаты. */
  private static boolean openCardReaderApp(float amount, String description, String customerPhone, boolean isOrderPayment, Enums.MPosReaderEnum mPosReaderType)
  {
    final double MAX_AMOUNT = 999999999.99;

    // The amount is rounded before validation; an empty description, one over 255 characters, or
    // an amount above the limit returns false without launching anything.
    amount = Utils.RoundSumm(amount, 2);

    if (description.equals("") || description.length() > 255 || amount > MAX_AMOUNT)
      return false;

    try
    {
      // Reader types other than these two fall through and return false.
      if (mPosReaderType.equals(Enums.MPosReaderEnum.LifePay))
      {
        final String ADDITIONAL_DATA_ORDER = "order";

        String additionalData = isOrderPayment ? ADDITIONAL_DATA_ORDER : "balance"; // balance - пополнение баланса.

        return openLifePay(amount, description, Utils.getValidNumberPhone(customerPhone), additionalData);
      }

      if (mPosReaderType.equals(Enums.MPosReaderEnum.TwoCan))
      {
        final int REQUEST_CODE_PAYMAY = 1052688;
        final int REQUEST_CODE_PRESTAY = 1052689;

        int requestCode = (isOrderPayment) ? REQUEST_CODE_PAYMAY : REQUEST_CODE_PRESTAY;
        return open2Can(amount, description, requestCode);
      }
    }
    catch (Exception ex)
    {
      Logger.error(ex);
    }
    return false;
  }

  /**
   * Entry point for the LifePay reply URI; a parse failure yields null and responseCardReaderApp
   * then returns false.
   */
  public static boolean responseLifePay(Uri data)
  {
    boolean result = false;
    try
    {
      PaymentInfo pi_received = parseLifePayResponse(data);
      result = responseCardReaderApp(pi_received);
    }
    catch (Exception ex)
    {
      Logger.error(ex);
    }
    return result;
  }

  public static boolean response2Can(int requestCode, int resultCode, Intent data)
  {
    boolean result = false;
    try
    {
      PaymentInfo pi_received = parse2CanResponse(requestCode, resultCode, data);
      result = responseCardReaderApp(pi_received);
    }
    catch (Exception ex)
    {
      Logger.error(ex);
    }
    return result;
  }

  /**
   * Picks up a reply saved while no taximeter existed and deletes the file so that reply is
   * processed only once.
   */
  static boolean responseCardReaderApp(Application application)
  {
    PaymentInfo pi_received = (PaymentInfo)Utils.loadFileBySerializable("Payment.dat");
    application.deleteFile("Payment.dat");
    return responseCardReaderApp(pi_received);
  }

  private static boolean responseCardReaderApp(PaymentInfo pi_received)
  {
    Logger.debug("responseCardReaderApp pi = " + pi_received);
    if (pi_received != null)
    {
      try
      {
        // Без таксометра данные об оплате сохраняются в файл для последующей обработки.
        if (!Core.isTaximeterNotNull())
        {
          saveResponsePaymentInfo(pi_received);
          return true;
        }

        // Kind 0 goes to the taximeter data with a delayed message 1100 ms later; any other kind
        // is stored, saved and sent through addPaymentInfo.
        if (pi_received.kind == 0)
        {
          Core.getTaximeterData().addPaymentInfo(pi_received);
          Core.showTaximeterHandler.sendEmptyMessageDelayed(0, 1100);
        }
        else
          addPaymentInfo(pi_received); // Зачисление водителю.
        return true;
      }
      catch (Exception ex)
      {
        Logger.error(ex);
      }
    }
    return false;
  }

  private static void showResponseErrorText(Intent data)
  {
    // A null intent or one without extras leaves the message empty, so the generic error text is
    // shown.
    Bundle bundle = data != null ? data.getExtras() : null;

    String message = "";
    if (bundle != null)
    for (String key : bundle.keySet())
    {
      Object value = bundle.get(key);
      if (key.equals("ErrorText"))
        message = value.toString();
    }

    if ("".equals(message))
      message = Core.getString(R.string.s_payment_error);

    Core.showToast(message);
  }
}
