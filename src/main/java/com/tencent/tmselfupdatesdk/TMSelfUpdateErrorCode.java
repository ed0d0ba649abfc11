/*
 * Defines self-update error codes as int constants added to those inherited from
 * TMAssistantDownloadErrorCode. Zero means no error. Every other value here is negative and
 * distinct, covering -1 through -22 with no gaps.
 */
package com.tencent.tmselfupdatesdk;

import com.tencent.tmassistantbase.common.download.TMAssistantDownloadErrorCode;

public class TMSelfUpdateErrorCode extends TMAssistantDownloadErrorCode
{
  /**
   * Constants are ordered by name, not by value, so scan the whole list before picking a new code;
   * -23 is the next unused negative value in this class.
   */
  public static final int SelfUpdateSDKErrorCode_Apk_Replaced = -21;
  public static final int SelfUpdateSDKErrorCode_CheckUpdate_FAILED = -12;
  public static final int SelfUpdateSDKErrorCode_CheckUpdate_RESPONSE_IS_NULL = -13;
  public static final int SelfUpdateSDKErrorCode_DownloadSDKTaskState_FAILED = -17;
  public static final int SelfUpdateSDKErrorCode_DownloadSDKTaskState_FILESIZE_CHECK_ERROR = -22;
  public static final int SelfUpdateSDKErrorCode_DwonloadSDKServiceInvalid = -16;
  /**
   * The GenNewApk codes together take -1 through -11.
   */
  public static final int SelfUpdateSDKErrorCode_GenNewApk_newapk_isnotinstall = -11;
  public static final int SelfUpdateSDKErrorCode_GenNewApk_newgenapk_not_found = -3;
  public static final int SelfUpdateSDKErrorCode_GenNewApk_openoldapk_failed_io = -1;
  public static final int SelfUpdateSDKErrorCode_GenNewApk_patchfile_data_error = -8;
  public static final int SelfUpdateSDKErrorCode_GenNewApk_patchfile_not_found = -2;
  public static final int SelfUpdateSDKErrorCode_GenNewApk_read_patch_classnotfound = -6;
  public static final int SelfUpdateSDKErrorCode_GenNewApk_read_patch_io = -5;
  public static final int SelfUpdateSDKErrorCode_GenNewApk_readitemcount_io = -4;
  public static final int SelfUpdateSDKErrorCode_GenNewApk_write_cdfh_io = -7;
  public static final int SelfUpdateSDKErrorCode_GenNewApk_write_endofcdr = -9;
  public static final int SelfUpdateSDKErrorCode_GenNewApk_write_lfh = -10;
  public static final int SelfUpdateSDKErrorCode_GetDownloadTaskState_IS_NULL = -19;
  /**
   * The only non-negative code here, so a result can be tested for success against this constant
   * alone.
   */
  public static final int SelfUpdateSDKErrorCode_NONE = 0;
  public static final int SelfUpdateSDKErrorCode_NO_Update = -15;
  public static final int SelfUpdateSDKErrorCode_New_Pakage_EXISTS = -14;
  public static final int SelfUpdateSDKErrorCode_TMAssistantDownloadSDKClient_IS_NULL = -18;
  public static final int SelfUpdateSDKErrorCode_UNKNOWN_EXCEPTION = -20;
}
