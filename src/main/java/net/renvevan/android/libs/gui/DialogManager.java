/*
 * Builds preconfigured AlertDialog instances (CommonDialog) for OK, YES/NO, YES/NO/CANCEL,
 * YES/NO/CANCEL/CLOSE, wait-with-progress, radio selection and about screens. Each static factory
 * creates a CommonDialog and configures it with chained setters that return the same dialog, and
 * never shows it, so the caller must call show(). The typed listener interfaces are wrapped in
 * private Wrapper classes. These classes receive Android's button-id and cancel callbacks and turn
 * them into booleans or Result values for the caller. A wait dialog also holds a progress
 * reporter, which onStop cancels, and the reporter can close the dialog through a shared
 * one-element holder.
 */
package net.renvevan.android.libs.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import net.renvevan.android.libs.props.ListProperty;
import net.renvevan.android.libs.props.Property;
import net.renvevan.android.libs.props.SelectionProperty;

/**
 * ダイアログ生成ユーティリティークラス.<br>
 */
public final class DialogManager {
  /**
   * 固定文字列IDからStringを取得する.<br>
   * @param  i_context 表示文脈
   * @param  i_string_id  StringID
   * @return 文字列 (表示文脈がnullかStringIDが0ならnull)
   */
  private static String GetString(Context i_context, int i_string_id) {
    // Returns null either when there is no context or when the id is 0. The callers pass that null
    // to SetTitle or SetText, which ignore it, so an id of 0 leaves out the title or message
    // instead of failing a resource lookup.
    return (i_context != null && i_string_id != 0)? i_context.getString(i_string_id): null;
  }
  /**
   * 初期設定の無いダイアログを生成する.<br>
   * @param  o_c 表示文脈
   * @return ダイアログ(ボタンなどetcはまだ生成されていない状態)
   */
  public static CommonDialog NewDialog(Context o_c) {
    // The new dialog has no title, message or buttons. Every other factory starts here and adds
    // those through CommonDialog's chained setters.
    return new CommonDialog(o_c);
  }
  /**
   * 固定タイトルのみの(他の初期設定はない)ダイアログを生成する.<br>
   * @param  o_c 表示文脈
   * @param  i_title タイトル文字列
   * @return ダイアログ(ボタンなどetcはまだ生成されていない状態)
   */
  public static CommonDialog NewDialog(Context o_c, CharSequence i_title) {
    // A null title is ignored by SetTitle, so the dialog simply stays untitled.
    return NewDialog(o_c).SetTitle(i_title);
  }
  /**
   * 固定タイトルのみの(他の初期設定はない)ダイアログを生成する.<br>
   * @param  o_c 表示文脈
   * @param  i_title タイトル文字列StringID
   * @return ダイアログ(ボタンなどetcはまだ生成されていない状態)
   */
  public static CommonDialog NewDialog(Context o_c, int i_title) {
    // A title id of 0 is skipped by SetTitle rather than looked up.
    return NewDialog(o_c).SetTitle(i_title);
  }
  /**
   * 固定タイトル+固定メッセージだけの(他の初期設定はない)ダイアログを生成する.<br>
   * @param  o_c 表示文脈
   * @param  i_title タイトル文字列StringID
   * @param  i_text メッセージ文字列StringID
   * @return ダイアログ(ボタンなどetcはまだ生成されていない状態)
   */
  public static CommonDialog NewDialog(Context o_c, int i_title, int i_text) {
    // Either id may be 0. SetTitle and SetText each skip a zero id on their own.
    return NewDialog(o_c)
              .SetTitle(i_title)
              .SetText(i_text);
  }
  /**
   * [OK]だけのダイアログを生成する.<br>
   * @param  o_ok [OK]動作
   * @param  o_cancel キャンセル動作
   * @param  o_c 表示文脈
   * @param  i_title ダイアログタイトルID
   * @return 生成されたダイアログ
   */
  private static CommonDialog m_ok(DialogInterface.OnClickListener o_ok,
                                   DialogInterface.OnCancelListener o_cancel,
                                   Context o_c,
                                   int i_title) {
    // One object serves as both the OK click listener and the cancel listener. This lets a single
    // wrapper report a button press and a back press or outside touch to the same callback.
    return NewDialog(o_c, i_title).SetOK(o_ok, o_cancel);
  }
  /**
   * [OK]だけのダイアログを生成する.<br>
   * @param  o_ok [OK]動作
   * @param  o_cancel キャンセル動作
   * @param  o_c 表示文脈
   * @param  i_title ダイアログタイトル文字列
   * @return 生成されたダイアログ
   */
  private static CommonDialog m_ok(DialogInterface.OnClickListener o_ok,
                                   DialogInterface.OnCancelListener o_cancel,
                                   Context o_c,
                                   CharSequence i_title) {
    // Same as the id variant. A null title leaves the dialog untitled.
    return NewDialog(o_c, i_title).SetOK(o_ok, o_cancel);
  }
  /**
   * [OK]しか選択肢の無いガイダンスダイアログを生成する.<br>
   * @param  o_ok [OK]動作 (nullでもOK)
   * @param  o_c 表示文脈
   * @param  i_title ダイアログタイトル文字列
   * @return 生成されたダイアログ
   */
  public static CommonDialog NewDialogOK(ListenerOK o_ok,
                                         Context o_c,
                                         CharSequence i_title) {
    // The wrapper is held in a local so that the same instance can be passed twice in one
    // expression.
    WrapperOK i;
    // A press on OK reaches WrapperOK.onClick and reports i_cancel=false. A back press or outside
    // touch reaches onCancel and reports true. When o_ok is null the wrapper drops both events and
    // the dialog just closes.
    return m_ok(i = new WrapperOK(o_ok), i, o_c, i_title);
  }
  /**
   * [OK]しか選択肢の無いガイダンスダイアログを生成する.<br>
   * @param  o_ok [OK]動作 (nullでもOK)
   * @param  o_c 表示文脈
   * @param  i_title ダイアログタイトルStringID
   * @return 生成されたダイアログ
   */
  public static CommonDialog NewDialogOK(ListenerOK o_ok,
                                         Context o_c,
                                         int i_title) {
    WrapperOK i;
    return m_ok(i = new WrapperOK(o_ok), i, o_c, i_title);
  }
  /**
   * [OK]しか選択肢の無いガイダンスダイアログを生成する.<br>
   * @param  o_ok [OK]動作 (nullでもOK)
   * @param  o_c 表示文脈
   * @param  i_title ダイアログタイトル文字列
   * @param  i_text  ダイアログメッセージ
   * @return 生成されたダイアログ
   */
  public static CommonDialog NewDialogOK(ListenerOK o_ok,
                                         Context o_c,
                                         CharSequence i_title,
                                         CharSequence i_text) {
    // The message is set after the OK setup. A null text leaves the dialog without a message.
    return NewDialogOK(o_ok, o_c, i_title).SetText(i_text);
  }
  /**
   * [OK]しか選択肢の無いガイダンスダイアログを生成する.<br>
   * @param  o_ok [OK]動作 (nullでもOK)
   * @param  o_c 表示文脈
   * @param  i_title ダイアログタイトルStringID
   * @param  i_text  ダイアログメッセージ文字列
   * @return 生成されたダイアログ
   */
  public static CommonDialog NewDialogOK(ListenerOK o_ok,
                                         Context o_c,
                                         int i_title,
                                         CharSequence i_text) {
    // Title given as an id. A null text leaves the dialog without a message.
    return NewDialogOK(o_ok, o_c, i_title).SetText(i_text);
  }
  /**
   * [OK]しか選択肢の無いガイダンスダイアログを生成する.<br>
   * @param  o_ok [OK]動作 (nullでもOK)
   * @param  o_c 表示文脈
   * @param  i_title ダイアログタイトルStringID
   * @param  i_text  ダイアログメッセージStringID
   * @return 生成されたダイアログ
   */
  public static CommonDialog NewDialogOK(ListenerOK o_ok,
                                         Context o_c,
                                         int i_title,
                                         int i_text) {
    // A text id of 0 becomes null through GetString, so the dialog shows only the title and the OK
    // button.
    return NewDialogOK(o_ok, o_c, i_title, DialogManager.GetString(o_c, i_text));
  }
  /**
   * [YES]か[NO]ダイアログを生成する.<br>
   * @param  o_yesno 選択動作 (Dialogはまだ開いていない状態なので自分で開くこと). nullで動作なし.
   * @param  o_c 表示文脈
   * @param  i_title ダイアログタイトルStringID
   * @return ダイアログ
   */
  public static CommonDialog NewDialogYESNO(ListenerYESNO o_yesno,
                                            Context o_c,
                                            int i_title) {
    // SetYESNO makes the dialog non-cancelable. The caller only ever hears of a YES or a NO press.
    return NewDialog(o_c, i_title).SetYESNO(o_yesno);
  }
  /**
   * [YES]か[NO]ダイアログを生成する.<br>
   * @param  o_yesno 選択動作. 選択後の動作はOKボタンOnClockから始まる (Dialogはまだ開いていない状態
   *                 なので自分で開くこと). nullで動作なし.
   * @param  o_c 表示文脈
   * @param  i_title ダイアログタイトルStringID
   * @param  i_text メッセージテキストStringID
   * @param  i_yes  [YES]のテキスト
   * @param  i_no   [NO]のテキスト
   * @return  ダイアログ
   */
  public static CommonDialog NewDialogYESNO(ListenerYESNO o_yesno,
                                            Context o_c,
                                            int i_title,
                                            int i_text,
                                            int i_yes,
                                            int i_no) {
    // A yes or no label id of 0 falls back to the system yes/no strings in m_buttons. A text id of
    // 0 leaves out the message.
    return NewDialog(o_c, i_title)
              .SetYESNO(o_yesno, i_yes, i_no)
              .SetText(i_text);
  }
  /**
   * [YES]か[NO]ダイアログを生成する.<br>
   * @param  o_yesno 選択動作. 選択後の動作はOKボタンOnClockから始まる (Dialogはまだ開いていない状態
   *                 なので自分で開くこと). nullで動作なし.
   * @param  o_c 表示文脈
   * @param  i_title ダイアログタイトルStringID
   * @param  i_text  メッセージテキスト
   * @return ダイアログ
   */
  public static CommonDialog NewDialogYESNO(ListenerYESNO o_yesno,
                                            Context o_c,
                                            int i_title,
                                            CharSequence i_text) {
    // A null text keeps the title-and-buttons-only form.
    return NewDialogYESNO(o_yesno, o_c, i_title).SetText(i_text);
  }
  /**
   * [YES]か[NO]ダイアログを生成する.<br>
   * @param  o_yesno 選択動作. 選択後の動作はOKボタンOnClockから始まる (Dialogはまだ開いていない状態
   *                 なので自分で開くこと). nullで動作なし.
   * @param  o_c 表示文脈
   * @param  i_title ダイアログタイトルStringID
   * @param  i_text  メッセージテキストStringID
   * @return ダイアログ
   */
  public static CommonDialog NewDialogYESNO(ListenerYESNO o_yesno,
                                            Context o_c,
                                            int i_title,
                                            int i_text) {
    // A text id of 0 resolves to null, so no message is set.
    return NewDialogYESNO(o_yesno, o_c, i_title, GetString(o_c, i_text));
  }
  /**
   * [ConfirmDialog]から[YES]か[NO]ダイアログを生成する.<br>
   * @param  o_yesno 選択動作. 選択後の動作はOKボタンOnClockから始まる (Dialogはまだ開いていない状態
   *                 なので自分で開くこと). nullで動作なし.
   * @param  i_confirm DialogConfirm
   * @return ダイアログ (i_confirmがnullならnull)
   */
  public static CommonDialog NewDialogYESNO(ListenerYESNO o_yesno,
                                            Property<?>.ConfirmDialog i_confirm) {
    // A null confirmation object gives null rather than a dialog, so callers must check before
    // show(). The title and message come from the object's fields, and its Context() supplies the
    // display context.
    return (i_confirm == null)?
             null:
             NewDialog(i_confirm.Context(), i_confirm.title)
                      .SetText(i_confirm.message)
                      .SetYESNO(o_yesno);
  }
  /**
   * [YES]か[NO]か[CANCEL]ダイアログを生成する.<br>
   * @param  o_yesnocancel 選択動作. 選択後の動作はボタンのOnClockから始まる (Dialogはまだ開いて
   *                       いない状態なので自分で開くこと). nullで動作なし.
   * @param  o_c 表示文脈
   * @param  i_title ダイアログタイトルStringID
   * @return ダイアログ
   */
  public static CommonDialog NewDialogYESNOCANCEL(ListenerYESNOCANCEL o_yesnocancel,
                                                  Context o_c,
                                                  int i_title) {
    // A cancel label of 0 makes SetYESNOCANCEL add only YES and NO buttons. A back press or
    // outside touch still reaches the caller as Result.CANCEL through the cancel listener.
    return NewDialog(o_c, i_title).SetYESNOCANCEL(o_yesnocancel, 0);
  }
  /**
   * [YES]か[NO]か[CANCEL]ダイアログを生成する.<br>
   * @param  o_yesnocancel 選択動作. 選択後の動作はボタンのOnClockから始まる (Dialogはまだ開いて
   *                       いない状態なので自分で開くこと). nullで動作なし.
   * @param  o_c 表示文脈
   * @param  i_title ダイアログタイトルStringID
   * @param  i_cancel [CANCEL]のテキスト
   * @return  ダイアログ
   */
  public static CommonDialog NewDialogYESNOCANCEL(ListenerYESNOCANCEL o_yesnocancel,
                                                  Context o_c,
                                                  int i_title,
                                                  int i_cancel) {
    // A non-zero i_cancel adds a neutral [CANCEL] button whose press is also reported as
    // Result.CANCEL.
    return NewDialog(o_c, i_title).SetYESNOCANCEL(o_yesnocancel, i_cancel);
  }
  /**
   * [YES]か[NO]か[CANCEL]ダイアログを生成する.<br>
   * @param  o_yesnocancel 選択動作. 選択後の動作はボタンのOnClockから始まる (Dialogはまだ開いて
   *                       いない状態なので自分で開くこと). nullで動作なし.
   * @param  o_c 表示文脈
   * @param  i_title ダイアログタイトルStringID
   * @param  i_text  メッセージテキストStringID
   * @param  i_id_yes  [YES]のテキスト
   * @param  i_id_no   [NO]のテキスト
   * @return ダイアログ
   */
  public static CommonDialog NewDialogYESNOCANCEL(ListenerYESNOCANCEL o_yesnocancel,
                                                  Context o_c,
                                                  int i_title,
                                                  int i_text,
                                                  int i_id_yes,
                                                  int i_id_no) {
    // The three-argument SetYESNOCANCEL passes 0 as the cancel label, so this variant shows two
    // buttons. Cancelling by back press or outside touch still gives CANCEL.
    return NewDialog(o_c, i_title, i_text)
              .SetYESNOCANCEL(o_yesnocancel, i_id_yes, i_id_no);
  }
  /**
   * [YES]か[NO]か[CANCEL]か[CLOSE]ダイアログを生成する.<br>
   * @param  o_yesnocancelclose 選択動作. 選択後の動作はボタンOnClockから始まる (Dialogはまだ開いて
   *                            いない状態なので自分で開くこと). nullで動作なし.
   * @param  o_c 表示文脈
   * @param  i_title ダイアログタイトルStringID
   * @param  i_text  メッセージテキストStringID
   * @param  i_yes [YES]ボタンテキストStringID
   * @param  i_no  [NO]ボタンテキストStringID
   * @param  i_cancel [CANCEL]ボタンテキストStringID
   * @return ダイアログ
   */
  public static CommonDialog NewDialogYESNOCANCELCLOSE(ListenerYESNOCANCELCLOSE o_yesnocancelclose,
                                                       Context o_c,
                                                       int i_title,
                                                       int i_text,
                                                       int i_yes,
                                                       int i_no,
                                                       int i_cancel) {
    // Cancel label 0 falls back to the system cancel text in m_buttons. Back press or outside
    // touch is reported as CLOSE, which keeps it apart from the [CANCEL] button.
    return NewDialog(o_c, i_title, i_text)
              .SetYESNOCANCELCLOSE(o_yesnocancelclose, i_yes, i_no, i_cancel);
  }
  /**
   * 進捗表示とキャンセルボタンつきの[WAITダイアログ]を生成する.<br>
   * @param  o_ok CANCELイベント (nullならCancelableを無効化する)
   * @param  o_c 表示文脈
   * @param  i_title ダイアログタイトル文字列
   * @param  i_report_progress  進捗報告あり
   * @param  i_revert_position  キャンセルボタンの位置をPROGRESS反転
   * @return ダイアログ
   */
  public static CommonDialog NewDialogWAIT(ListenerOK o_ok,
                                           Context o_c,
                                           CharSequence i_title,
                                           boolean i_report_progress,
                                           boolean i_revert_position) {
    final LinearLayout r = new LinearLayout(o_c);
    final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // A one-element array gives the anonymous reporter a reference it can read and clear, because
    // the reporter is built before the dialog it closes exists.
    final CommonDialog[] dlg = new CommonDialog[1];
    final ReporterPROGRESS pr  = new ReporterPROGRESS(o_c){
      // Progress.Cancel calls Finish, and onStop triggers Cancel. Clearing the slot here means a
      // later CloseProgress from the worker finds null and does not dismiss a dialog that has
      // already stopped.
      protected void Finish() {
        dlg[0] = null;
      };
      // A worker calls this to close the wait dialog. Because the slot is nulled after the first
      // call, a second call finds null and does nothing.
      @Override public void CloseProgress() {
        if (dlg[0] != null)
          dlg[0].dismiss();
        dlg[0] = null;
      }
    };
    r.setOrientation(LinearLayout.VERTICAL);
    r.addView(LayoutManager.CenteringView(o_c, LayoutManager.ProgressBarRound(o_c)), lp);
    r.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    // The first DisplayProgress argument asks for the cancel-button form, and the returned view
    // becomes the dialog's content through Views.
    dlg[0] = NewDialog(o_c)
                 .SetTitle(i_title)
                 .Views(pr.DisplayProgress(true,// cancel_button
                                           i_report_progress,
                                           i_revert_position));
    // A null o_ok makes the dialog non-cancelable with no cancel button. Otherwise the cancel
    // button and a back press both reach o_ok.
    dlg[0].SetCancel(o_ok);
    // Storing the reporter lets onStop cancel it when the dialog goes away and lets
    // ReporterPROGRESS() hand it back to the caller.
    dlg[0].m_progress = pr;
    return dlg[0];
  }
  /**
   * 進捗表示とキャンセルボタンつきの[WAITダイアログ]を生成する.<br>
   * @param  o_ok キャンセル通知Handler (nullなら自動的にCancelableを無効化する)
   * @param  o_c 表示文脈
   * @param  i_title_id ダイアログタイトルStringID
   * @param  i_report_progress  進捗報告あり
   * @param  i_revert_position  キャンセルボタンの位置をPROGRESS反転
   * @return ダイアログ
   */
  public static CommonDialog NewDialogWAIT(ListenerOK o_ok,
                                           Context o_c,
                                           int i_title_id,
                                           boolean i_report_progress,
                                           boolean i_revert_position) {
    // A title id of 0 becomes null, so the wait dialog has no title.
    return NewDialogWAIT(o_ok,
                         o_c,
                         GetString(o_c, i_title_id),
                         i_report_progress,
                         i_revert_position);
  }
  /**
   * [OK][SELECT]しか選択肢の無いガイダンスダイアログをラジオボタン(confirm)表示で生成する.<br>
   * @param  o_confirm  選択結果を確認するリスナー (選択された項目がConfirm()の引数で渡される)
   * @param  o_select 選択動作 (nullでもOK)
   * @param  o_c 表示文脈
   * @param  i_title ダイアログタイトル文字列
   * @param  i_list List項目名
   * @param  i_selected 初期選択項目位置(-1で選択なし)
   * @return ダイアログ (項目が無ければnull)
   */
  public static CommonDialog NewDialogSELECT(ListItemLayoutRadio.ConfirmListener o_confirm,
                                             ListenerSELECT o_select,
                                             Context o_c,
                                             CharSequence i_title,
                                             CharSequence[] i_list,
                                             int i_selected) {
    // A null or empty list gives null instead of a dialog with nothing to pick. Callers must check
    // for null before show().
    if (i_list == null || i_list.length == 0)
      return null;
    WrapperSELECT i;
    // WrapperSELECT is both the OK click listener and the cancel listener. Both call
    // o_select.onDialogOK, with i_cancel false for OK and true for a back press or outside touch.
    final CommonDialog d = m_ok(i = new WrapperSELECT(o_select), i, o_c, i_title);
    final ListItem l = new ListItem(o_c);
    // The list's own choice tracking is turned off. Selection changes reach this code through the
    // radio layout's onItemChecked below.
    l.setChoiceMode(android.widget.AbsListView.CHOICE_MODE_NONE);
    return d.Views(l.ListItemListener(new ListItemDataString(i_list),
                                      new ListItemLayoutRadio(o_confirm, i_selected){
                                        // Each check asks the listener through onDialogSELECT. If
                                        // it returns true, the same listener gets onDialogOK(d,
                                        // false) and the dialog is dismissed. If it returns false,
                                        // the dialog stays open. With no listener, checking an
                                        // item does nothing here.
                                        public void onItemChecked(int i_id) {
                                          if (i.listener != null && i.listener.onDialogSELECT(d, i_id)) {
                                            o_select.onDialogOK(d, false);
                                            d.dismiss();
                                          }
                                        }
                                      }));
  }
  /**
   * [OK][SELECT]しか選択肢の無いガイダンスダイアログをラジオボタン(confirm)表示で生成する.<br>
   * @param  o_confirm 選択結果を確認するリスナー (選択された項目がConfirm()の引数で渡される)
   * @param  o_select 選択動作 (nullでもOK)
   * @param  o_c 表示文脈
   * @param  i_title ダイアログタイトルStringID
   * @param  i_list List項目名
   * @param  i_selected 初期選択項目位置(-1で選択なし)
   * @return ダイアログ
   */
  public static CommonDialog NewDialogSELECT(ListItemLayoutRadio.ConfirmListener o_confirm,
                                             ListenerSELECT o_select,
                                             Context o_c,
                                             int i_title,
                                             CharSequence[] i_list,
                                             int i_selected) {
    // A title id of 0 resolves to null and the selection dialog stays untitled.
    return NewDialogSELECT(o_confirm,
                           o_select,
                           o_c,
                           GetString(o_c, i_title),
                           i_list,
                           i_selected);
  }
  /**
   * SelectionPropertyの項目選択ダイアログを生成する (ConfirmDialogへの対応も実装済み).<br>
   * @param  o_ok 選択動作 (nullでもOK)
   * @param  o_property 登録SelectionProperty
   * @return ダイアログ
   */
  public static CommonDialog NewDialogSELECT(ListenerOK o_ok,
                                             final SelectionProperty<?> o_property) {
    // The property can veto a change. When it supplies a confirmation for the new index, a YES/NO
    // dialog is shown first and the answer is passed to ConfirmOK. When it supplies none, the
    // change is accepted at once.
    return NewDialogSELECT(new ListItemLayoutRadio.ConfirmListener(){
                             @Override
                               public void Confirm(final ListItemLayoutRadio.ConfirmListener.Confirm o_confirm,
                                             int i_new_index,
                                             int i_old_index) {
                               // A null result means this index needs no confirmation.
                               final Property<?>.ConfirmDialog cfm = o_property.ConfirmDialog(i_new_index);
                               if (cfm != null) {
                                 NewDialogYESNO(new ListenerYESNO(){
                                          @Override
                                            public void onDialogYESNO(CommonDialog o_dlg, boolean i_cancel) {
                                            // The boolean from a YES/NO dialog is true for NO, so
                                            // YES passes ConfirmOK(true) and NO passes
                                            // ConfirmOK(false).
                                            o_confirm.ConfirmOK(!i_cancel);
                                          }
                                        }, cfm).show();
                               } else {
                                 // With no confirmation configured, the choice is approved
                                 // immediately.
                                 o_confirm.ConfirmOK(true);
                               }
                             }
                           },
                           new ListenerSELECT(){
                             @Override
                               public void onDialogOK(CommonDialog o_dlg, boolean i_cancel) {
                               // The caller's listener is optional, and both OK and cancel are
                               // forwarded only when it exists.
                               if (o_ok != null)
                                 o_ok.onDialogOK(o_dlg, i_cancel);
                             }
                             public boolean onDialogSELECT(CommonDialog o_dlg,
                                                           int i_index) {
                               // The property's Index(int) result decides whether the dialog
                               // closes. True makes onItemChecked report OK and dismiss the
                               // dialog.
                               return o_property.Index(i_index);
                             }
                           },
                           o_property.Context(),
                           o_property.PopupTitleID(),
                           o_property.ItemNameList(),
                           o_property.Index());
  }
  /**
   * ListPropertyの項目選択ダイアログを生成する (ConfirmDialogへの対応も実装済み).<br>
   * @param  o_ok 選択動作 (nullでもOK)
   * @param  o_property 登録ListProperty
   * @return ダイアログ
   */
  public static CommonDialog NewDialogSELECT(ListenerOK o_ok,
                                             final ListProperty<?> o_property) {
    // Same flow as the SelectionProperty variant. The list, the initial index and the apply call
    // come from ListProperty's ItemListString, ItemIndex and ItemSelected.
    return NewDialogSELECT(new ListItemLayoutRadio.ConfirmListener(){
                             @Override
                               public void Confirm(final ListItemLayoutRadio.ConfirmListener.Confirm o_confirm,
                                             int i_new_index,
                                             int i_old_index) {
                               // A null result lets the new item through without a YES/NO
                               // question.
                               final Property<?>.ConfirmDialog cfm = o_property.ConfirmDialog(i_new_index);
                               if (cfm != null) {
                                 NewDialogYESNO(new ListenerYESNO(){
                                          @Override
                                            public void onDialogYESNO(CommonDialog o_dlg, boolean i_cancel) {
                                            // YES approves the change and NO rejects it, because
                                            // the listener's flag is true for NO.
                                            o_confirm.ConfirmOK(!i_cancel);
                                          }
                                        }, cfm).show();
                               } else {
                                 o_confirm.ConfirmOK(true);
                               }
                             }
                           },
                           new ListenerSELECT(){
                             @Override
                               public void onDialogOK(CommonDialog o_dlg, boolean i_cancel) {
                               if (o_ok != null)
                                 o_ok.onDialogOK(o_dlg, i_cancel);
                             }
                             public boolean onDialogSELECT(CommonDialog o_dlg,
                                                           int i_index) {
                               // A true result closes the dialog after onDialogOK is reported.
                               return o_property.ItemSelected(i_index);
                             }
                           },
                           o_property.Context(),
                           o_property.PopupTitleID(),
                           o_property.ItemListString(),
                           o_property.ItemIndex());
  }
  /**
   * About/Update Tab付きのaboutDialogを生成する.<br>
   * 内容はパッケージのVersion情報などから自動的に生成する.<br>
   * @param  o_package LibsPackage
   * @param  i_show_update_tab UpdateTabを直接表示する(通常はAboutTabから開始)
   * @return ダイアログ
   */
  public static CommonDialog NewDialogABOUT(net.renvevan.android.libs.Package o_package,
                                            boolean i_show_update_tab) {
    // Context, resources and description all come from the package object. The dialog title uses
    // the app-name string id.
    final Context c = o_package.Context();
    final net.renvevan.android.libs.Package.Description desc = o_package.Description();
    // A null listener means the OK button carries no caller callback.
    final CommonDialog dlg = NewDialogOK(null, c, desc.AppNameID());
    // The inflated layout's root is cast to TabHost, so that layout must have a TabHost as its
    // root view.
    final TabHost th = (TabHost)LayoutManager.View(c, R.layout.libs_about_dialog);
    // The tab host is set with setView directly rather than through Views, so Views() returns null
    // for this dialog.
    dlg.setView(th);
    {
      final LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      final LinearLayout l =  new LinearLayout(o_package.Context());
      final ImageView i = new ImageView(o_package.Context());
      i.setImageResource(desc.AppIconID());
      l.addView(i, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      {
        final TextView v = new TextView(o_package.Context());
        // Web addresses in the about text become clickable links.
        v.setAutoLinkMask(Linkify.WEB_URLS);
        // The libs_about format string is filled with three values in order: the app name, the
        // version label and the version name.
        v.setText(o_package.GetResources().String(R.string.libs_about,
                                                  new Object[]{o_package.GetAppName(),
                                                               o_package.GetResources().String(R.string.libs_dialog_about_ver),
                                                               o_package.GetVersionName()}));
        // A weight of 1 lets the text take all horizontal space left beside the icon.
        p.weight = 1;
        l.addView(v, p);
      }
      l.setOrientation(LinearLayout.HORIZONTAL);
      l.setGravity(Gravity.CENTER_VERTICAL);
      l.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      // The enum constant's name is used as the tab tag.
      TabItem.AddTab(th,
                     l,
                     false,
                     AboutDialogTag.ABOUT.toString(),
                     o_package.GetResources().String(R.string.libs_about_tab),
                     android.R.drawable.ic_menu_info_details);
    }
    {
      // The update history is put in a ScrollView so that long text can scroll inside the tab.
      final TextView v = new TextView(o_package.Context());
      v.setText(desc.UpdateListString());
      final ScrollView sv = new ScrollView(o_package.Context());
      sv.addView(v);
      TabItem.AddTab(th,
                     sv,
                     true,
                     AboutDialogTag.UPDATE.toString(),
                     o_package.GetResources().String(R.string.libs_about_update_tab),
                     android.R.drawable.ic_menu_agenda);
    }
    // Index 1 is the Update tab because it is added second. Reordering the AddTab calls would
    // change which tab this selects.
    if (i_show_update_tab)
      th.setCurrentTab(1);
    return dlg;
  }

  /**
   * The constant names serve as tab tags for the two about-dialog tabs.
   */
  enum AboutDialogTag {
    ABOUT,
    UPDATE,
  }

  /**
   * [OK]ダイアログ制御のためのリスナー.<br>
   * <br>
   */
  public interface ListenerOK {
    /**
     * [OK]/[Cancel]の押されたイベント引渡し.<br>
     * @param o_dlg ダイアログ
     * @param i_cancel cancel=true
     */
    void onDialogOK(CommonDialog o_dlg, boolean i_cancel);
  }
  /**
   * [OK]/[Cancel]ダイアログ制御のための拡張リスナー.<br>
   * <br>
   */
  public interface ListenerSELECT extends ListenerOK {
    /**
     * 選択された項目変更通知.<br>
     * @param  o_dlg ダイアログ
     * @param  i_index 変更選択位置
     * @return trueで選択を確定してダイアログを閉じる
     */
    boolean onDialogSELECT(CommonDialog o_dlg, int i_index);
  }
  /**
   * [YES]/[NO]ダイアログ制御のためのリスナー.<br>
   * <br>
   */
  public interface ListenerYESNO {
    /**
     * [YES]/[NO]の押されたイベント引渡し.<br>
     * @param o_dlg ダイアログ
     * @param i_no  NO=true
     */
    void onDialogYESNO(CommonDialog o_dlg, boolean i_no);
  }
  /**
   * [YES]/[NO]/[CANCEL]ダイアログ制御のためのリスナー.<br>
   * <br>
   */
  public interface ListenerYESNOCANCEL {
    /**
     * [YES]/[NO]/[CANCEL]の押されたイベント引渡し.<br>
     * @param o_dlg ダイアログ
     * @param o_result 結果
     */
    void onDialogYESNOCANCEL(CommonDialog o_dlg, Result o_result);
    /**
     * Values delivered by WrapperYESNOCANCEL. CANCEL covers both the [CANCEL] button and a cancel
     * event.
     */
    public enum Result {
      YES,
      NO,
      CANCEL,
    };
  }
  /**
   * [YES]/[NO]/[CANCEL]/[CLOSE(外部クリックによるclose)]ダイアログ制御のための拡張リスナー.<br>
   * <br>
   */
  public interface ListenerYESNOCANCELCLOSE {
    /**
     * [YES]/[NO]/[CANCEL]/[CLOSE]のイベント引渡し.<br>
     * @param o_dlg ダイアログ
     * @param o_result 結果
     */
    void onDialogYESNOCANCELCLOSE(CommonDialog o_dlg, Result o_result);
    /**
     * CLOSE is delivered only for a cancel event (back press or outside touch). CANCEL is
     * delivered only for the neutral button.
     */
    public enum Result {
      YES,
      NO,
      CANCEL,
      CLOSE,
    };
  }
  /**
   * DialogManagerで生成されるAlertDialog拡張クラス.<br>
   * <br>
   */
  public static final class CommonDialog extends AlertDialog {
    /**
     * Set only by the Views setters. It stays null for dialogs whose content was set any other
     * way.
     */
    private LayoutManager.ContextInterface m_views;
    /**
     * Read once in onCreate. When false, the window is stretched to full width.
     */
    private boolean          m_shrink;
    /**
     * Set only by NewDialogWAIT. onStop cancels and clears it.
     */
    private Progress         m_progress;
    public CommonDialog(Context o_c) {
      super(o_c);
    }
    public CommonDialog(Context o_c, int i_style) {
      super(o_c, i_style);
    }
    /**
     * 割り当てられたViewのContextInterfaceを得る.<br>
     * <br>
     * @return 登録されたViewのContextInterface
     */
    public LayoutManager.ContextInterface Views() {
      return m_views;
    }
    /**
     * Viewを登録する.<br>
     * <br>
     * @param  o_view 割り当てるView
     * @return Builder
     */
    public CommonDialog Views(View o_view) {
      // Wraps the view so that later lookups through Views() work against it, then installs it as
      // the dialog's content.
      m_views = new LayoutManager.ContextInterface(getContext(), o_view);
      setView(o_view);
      return this;
    }
    /**
     * Viewを登録する.<br>
     * <br>
     * @param  i_layout_id 割り当てるLayoutID
     * @return Builder
     */
    public CommonDialog Views(int i_layout_id) {
      // The layout is built by ContextInterface from the id, and its root view is installed as the
      // dialog's content.
      setView((m_views = new LayoutManager.ContextInterface(getContext(), i_layout_id)).View());
      return this;
    }
    /**
     * Dialogの幅を画面に広げず可能な限りコンパクトにする.<br>
     * <br>
     * @return Builder
     */
    public CommonDialog SetShrink() {
      // onCreate reads this flag, so it must be set before the dialog is first shown to take
      // effect.
      m_shrink = true;
      return this;
    }
    /**
     * タイトル指定. 0の場合何もしない.<br>
     * <br>
     * @param  i_ttitle タイトルStringID
     * @return Builder
     */
    public CommonDialog SetTitle(int i_ttitle) {
      if (i_ttitle != 0)
        setTitle(i_ttitle);
      return this;
    }
    /**
     * タイトル指定. nullの場合何もしない.<br>
     * <br>
     * @param  i_ttitle タイトル文字列
     * @return Builder
     */
    public CommonDialog SetTitle(CharSequence i_ttitle) {
      if (i_ttitle != null)
        setTitle(i_ttitle);
      return this;
    }
    /**
     * 固定メッセージの指定. 0の場合何もしない.<br>
     * @param  i_text メッセージ文字列StringID.
     * @return Builder
     */
    public CommonDialog SetText(int i_text) {
      // Resolves the id right away with the dialog's context. An id of 0 is skipped rather than
      // looked up.
      if (i_text != 0)
        setMessage(getContext().getString(i_text));
      return this;
    }
    /**
     * 固定メッセージの指定. nullの場合何もしない.<br>
     * @param  i_text メッセージ文字列.
     * @return Builder
     */
    public CommonDialog SetText(final CharSequence i_text) {
      if (i_text != null)
        setMessage(i_text);
      return this;
    }

    /**
     * [OK]ボタンの指定.<br>
     * @param o_ok    [OK]ボタンクリック. <br>
     * @param o_cancel キャンセル時の動作.<br>
     * @return Builder
     */
    public CommonDialog SetOK(DialogInterface.OnClickListener o_ok,
                              DialogInterface.OnCancelListener o_cancel) {
      // The two-argument AlertDialog.setButton fills the positive button slot. SetCancel uses the
      // same slot, so whichever of the two is called later decides the label and listener.
      setButton(getContext().getText(android.R.string.ok), o_ok);
      // Replaces any earlier cancel listener, because a dialog holds only one.
      setOnCancelListener(o_cancel);
      return this;
    }
    /**
     * [CANCEL]ボタンの指定.<br>
     * @param  o_ok [CANCEL]ボタンとキャンセル操作を受け取る (nullならキャンセル不可)
     * @return Builder
     */
    public CommonDialog SetCancel(final ListenerOK o_ok) {
      // With no listener, back press and outside touch are disabled and no cancel button is added.
      if (o_ok == null) {
        setCancelable(false);
      } else {
        setCancelable(true);
        // One wrapper handles both paths. A cancel-button press arrives at onClick and reports
        // false, while a back press or outside touch arrives at onCancel and reports true.
        final WrapperOK f = new WrapperOK(o_ok);
        setButton(getContext().getText(android.R.string.cancel), f);
        setOnCancelListener(f);
      }
      return this;
    }
    /**
     * [YES]/[NO]選択ボタンの指定.<br>
     * キャンセル操作(Android-Backボタン/Dialog外Click)は許可されない.<br>
     * @param  o_yesno 選択実行動作
     * @return Builder
     */
    public CommonDialog SetYESNO(ListenerYESNO o_yesno) {
      // Uses the system yes/no strings as labels.
      return SetYESNO(o_yesno, android.R.string.yes, android.R.string.no);
    }
    /** [YES]/[NO]選択ボタンの指定.
     *  @param  o_yesno 選択実行動作
     *  @param  i_id_yes yesのタイトル(0でDefault)
     *  @param  i_id_no  noのタイトル (0でDefault);
     *  @return Builder
     */
    public CommonDialog SetYESNO(ListenerYESNO o_yesno,
                                 int i_id_yes,
                                 int i_id_no) {
      final WrapperYESNO i = new WrapperYESNO(o_yesno);
      m_buttons(i, i_id_yes, i_id_no);
      // No cancel listener is set and cancelling is disabled, so the only way out is one of the
      // two buttons.
      setCancelable(false);
      return this;
    }
    /**
     * [YES]/[NO]/[CANCEL]選択ボタンの指定.<br>
     * キャンセル操作(Android-Backボタン/Dialog外Click)は許可され, CANCELとして扱われる.<br>
     * @param  o_yesno 選択実行動作
     * @param  i_id_cancel cancelのタイトル (0で[CANCEL]ボタンなし)
     * @return Builder
     */
    public CommonDialog SetYESNOCANCEL(ListenerYESNOCANCEL o_yesno,
                                       int i_id_cancel) {
      return SetYESNOCANCEL(o_yesno,
                            android.R.string.yes,
                            android.R.string.no,
                            i_id_cancel);
    }
    /** [YES]/[NO]/[CANCEL]選択ボタンの指定.
     *  @see    SetYESNOCANCEL
     *  @param  o_yesno 選択実行動作
     *  @param  i_id_yes yesのタイトル
     *  @param  i_id_no  noのタイトル
     *  @return Builder
     */
    public CommonDialog SetYESNOCANCEL(ListenerYESNOCANCEL o_yesno,
                                       int i_id_yes,
                                       int i_id_no) {
      return SetYESNOCANCEL(o_yesno, i_id_yes, i_id_no, 0);
    }
    /** [YES]/[NO]/[CANCEL]選択ボタンの指定.
     *  @see    SetYESNOCANCEL
     *  @param  o_yesno 選択実行動作
     *  @param  i_id_yes yesのタイトル
     *  @param  i_id_no  noのタイトル
     *  @param  i_id_cancel cancelのタイトル
     *  @return Builder
     */
    public CommonDialog SetYESNOCANCEL(ListenerYESNOCANCEL o_yesno,
                                       int i_id_yes,
                                       int i_id_no,
                                       int i_id_cancel) {
      final WrapperYESNOCANCEL i = new WrapperYESNOCANCEL(o_yesno);
      // A back press or outside touch is reported as Result.CANCEL, the same as the neutral
      // button.
      setOnCancelListener(i);
      // With no cancel label, only the positive and negative buttons are created.
      if (i_id_cancel == 0)
        m_buttons(i, i_id_yes, i_id_no);
      else
        m_buttons(i, i_id_yes, i_id_no, i_id_cancel);
      setCancelable(true);
      return this;
    }
    /**
     * [YES]/[NO]/[CANCEL]/[CLOSE(外部クリックによるClose)]選択ボタンの指定.<br>
     * キャンセル操作はCLOSEとして扱われる. nullで動作なし.<br>
     * @param  o_yesnocancelclose 選択実行動作
     * @return Builder
     **/
    public CommonDialog SetYESNOCANCELCLOSE(ListenerYESNOCANCELCLOSE o_yesnocancelclose,
                                            int i_id_yes,
                                            int i_id_no,
                                            int i_id_cancel) {
      final WrapperYESNOCANCELCLOSE i = new WrapperYESNOCANCELCLOSE(o_yesnocancelclose);
      // A back press or outside touch is reported as Result.CLOSE.
      setOnCancelListener(i);
      // The four-argument m_buttons always adds the neutral button and falls back to the system
      // cancel text if the id cannot be resolved.
      m_buttons(i, i_id_yes, i_id_no, i_id_cancel);
      setCancelable(true);
      return this;
    }
    /**
     * Puts one listener on both buttons, and the wrapper tells them apart by the button id it
     * receives.
     */
    private void m_buttons(DialogInterface.OnClickListener o_listener,
                           int i_id_yes,
                           int i_id_no) {
      final Context c = getContext();
      // A label id of 0 falls back to the system string. For example, i_id_no=0 gives
      // android.R.string.no.
      final int     i = (i_id_no == 0)? android.R.string.no: i_id_no;
      setButton(DialogInterface.BUTTON_POSITIVE, c.getText((i_id_yes == 0)? android.R.string.yes: i_id_yes), o_listener);
      setButton(DialogInterface.BUTTON_NEGATIVE, c.getText(i), o_listener);
    }
    private void m_buttons(DialogInterface.OnClickListener o_listener,
                           int i_id_yes,
                           int i_id_no,
                           int i_id_cancel) {
      final Context c = getContext();
      CharSequence cs;
      if (i_id_yes == 0)
        i_id_yes = android.R.string.yes;
      if (i_id_no == 0)
        i_id_no = android.R.string.no;
      // getString throws for an id that cannot be found, for example 0, and the catch then uses
      // the system cancel string. So this method never leaves the neutral button without a label.
      try {
        cs = c.getString(i_id_cancel);
      } catch (Throwable e) {
        cs = c.getString(android.R.string.cancel);
      }
      // The second label goes on the negative button and the third on the neutral one, as the
      // wrappers read them.
      setButton(DialogInterface.BUTTON_POSITIVE, c.getText(i_id_yes), o_listener);
      setButton(DialogInterface.BUTTON_NEGATIVE, c.getText(i_id_no), o_listener);
      setButton(DialogInterface.BUTTON_NEUTRAL, cs, o_listener);
    }
    /**
     * Unless SetShrink was called, the window width is set to full screen width when the dialog is
     * first created.
     */
    public void onCreate(Bundle i_b) {
      super.onCreate(i_b);
      /* SetShrink()されていなければ画面幅いっぱいに広げる */
      if (!m_shrink)
        getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
    }
    public void onStop() {
      super.onStop();
      // The field is cleared before Cancel runs. ReporterPROGRESS() then returns null, and a
      // second stop finds nothing to cancel.
      final Progress p = m_progress;
      m_progress = null;
      if (p != null)
        p.Cancel();
    }
    /**
     * ダイアログに割り当てられたProgressを得る.<br>
     * ダイアログが停止したときに自動的にCancelされる.<br>
     * <br>
     * @return キャンセルボタンをもったProgress
     */
    public ReporterPROGRESS ReporterPROGRESS() {
      // Non-null only for dialogs made by NewDialogWAIT and only until onStop. Otherwise it
      // returns null.
      return (ReporterPROGRESS)m_progress;
    }
    /**
     * Adds a cancel flag and a Finish hook to the progress bar set. CommonDialog.onStop is what
     * calls Cancel.
     */
    protected static abstract class Progress extends LayoutManager.ProgressBarSet {
      private boolean m_cancel;
      public Progress(Context i_context) {
        super(i_context);
      }
      /**
       * Synchronized with Cancel, so a worker thread polling this sees the flag that was set on
       * the UI thread.
       */
      public final synchronized boolean Canceled() {
        return m_cancel;
      }
      /**
       * The flag is set before Finish runs, and both happen under the same lock that Canceled
       * uses.
       */
      protected final synchronized void Cancel() {
        m_cancel = true;
        Finish();
      }
      protected abstract void Finish();
    }
  }
  /**
   * キャンセル処理をそなえたProgress(進捗)表示[ProgressReporter].<br>
   * <br>
   * @see LayoutManager.ProgressBarSet
   */
  public static abstract class ReporterPROGRESS extends CommonDialog.Progress {
    /**
     * Subclasses must supply Finish, which runs once the owning dialog has stopped and cancelled
     * the reporter.
     */
    public ReporterPROGRESS(Context i_context) {
      super(i_context);
    }
  }
  /**
   * Turns a button press into onDialogOK(..., false) and a cancel event into onDialogOK(...,
   * true). A null listener drops both.
   */
  private final static class WrapperOK implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    final ListenerOK m_ok;
    public WrapperOK(ListenerOK o_ok) {
      m_ok = o_ok;
    }
    /**
     * The button id is ignored, so any button wired to this wrapper counts as not cancelled.
     */
    public void onClick(DialogInterface o_dlg, int i_id) {
      if (m_ok != null)
        m_ok.onDialogOK((CommonDialog)o_dlg, false);
    }
    public void onCancel(DialogInterface o_dlg) {
      if (m_ok != null)
        m_ok.onDialogOK((CommonDialog)o_dlg, true);
    }
  }
  /**
   * Same mapping as WrapperOK. The ListenerSELECT is also reachable through the listener field,
   * which NewDialogSELECT uses to call onDialogSELECT.
   */
  private final static class WrapperSELECT implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    final ListenerSELECT listener;
    public WrapperSELECT(ListenerSELECT o_select) {
      listener = o_select;
    }
    public void onClick(DialogInterface o_dlg, int i_id) {
      if (listener != null)
        listener.onDialogOK((CommonDialog)o_dlg, false);
    }
    public void onCancel(DialogInterface o_dlg) {
      if (listener != null)
        listener.onDialogOK((CommonDialog)o_dlg, true);
    }
  }
  /**
   * Has no cancel handling, because SetYESNO makes its dialogs non-cancelable.
   */
  private final static class WrapperYESNO implements DialogInterface.OnClickListener {
    final ListenerYESNO m_yesno;
    public WrapperYESNO(ListenerYESNO o_yesno) {
      m_yesno = o_yesno;
    }
    public void onClick(DialogInterface o_dlg, int i_id) {
      if (m_yesno != null) {
        // Positive is reported as false and negative as true. Any other button id, such as
        // neutral, is ignored.
        if (i_id == DialogInterface.BUTTON_POSITIVE)
          m_yesno.onDialogYESNO((CommonDialog)o_dlg, false);
        else if (i_id == DialogInterface.BUTTON_NEGATIVE)
          m_yesno.onDialogYESNO((CommonDialog)o_dlg, true);
      }
    }
  }
  private final static class WrapperYESNOCANCEL implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    final ListenerYESNOCANCEL m_listener;
    public WrapperYESNOCANCEL(ListenerYESNOCANCEL o_listener) {
      m_listener = o_listener;
    }
    /**
     * Maps positive to YES, negative to NO and neutral to CANCEL. Other ids are ignored.
     */
    public void onClick(DialogInterface o_dlg, int i_id) {
      if (m_listener != null) {
        if (i_id == DialogInterface.BUTTON_POSITIVE)
          m_listener.onDialogYESNOCANCEL((CommonDialog)o_dlg, ListenerYESNOCANCEL.Result.YES);
        else if (i_id == DialogInterface.BUTTON_NEGATIVE)
          m_listener.onDialogYESNOCANCEL((CommonDialog)o_dlg, ListenerYESNOCANCEL.Result.NO);
        else if (i_id == DialogInterface.BUTTON_NEUTRAL)
          m_listener.onDialogYESNOCANCEL((CommonDialog)o_dlg, ListenerYESNOCANCEL.Result.CANCEL);
      }
    }
    /**
     * A back press or outside touch counts the same as the [CANCEL] button.
     */
    public void onCancel(DialogInterface o_dlg) {
      if (m_listener != null)
        m_listener.onDialogYESNOCANCEL((CommonDialog)o_dlg, ListenerYESNOCANCEL.Result.CANCEL);
    }
  }
  private final static class WrapperYESNOCANCELCLOSE implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    final ListenerYESNOCANCELCLOSE m_listener;
    public WrapperYESNOCANCELCLOSE(ListenerYESNOCANCELCLOSE o_listener) {
      m_listener = o_listener;
    }
    /**
     * Same button mapping as WrapperYESNOCANCEL, but using the CLOSE-capable Result enum.
     */
    public void onClick(DialogInterface o_dlg, int i_id) {
      if (m_listener != null) {
        if (i_id == DialogInterface.BUTTON_POSITIVE)
          m_listener.onDialogYESNOCANCELCLOSE((CommonDialog)o_dlg, ListenerYESNOCANCELCLOSE.Result.YES);
        else if (i_id == DialogInterface.BUTTON_NEGATIVE)
          m_listener.onDialogYESNOCANCELCLOSE((CommonDialog)o_dlg, ListenerYESNOCANCELCLOSE.Result.NO);
        else if (i_id == DialogInterface.BUTTON_NEUTRAL)
          m_listener.onDialogYESNOCANCELCLOSE((CommonDialog)o_dlg, ListenerYESNOCANCELCLOSE.Result.CANCEL);
      }
    }
    /**
     * A cancel event gets its own CLOSE result, so the caller can tell it from the [CANCEL]
     * button.
     */
    public void onCancel(DialogInterface o_dlg) {
      if (m_listener != null)
        m_listener.onDialogYESNOCANCELCLOSE((CommonDialog)o_dlg, ListenerYESNOCANCELCLOSE.Result.CLOSE);
    }
  }
}
