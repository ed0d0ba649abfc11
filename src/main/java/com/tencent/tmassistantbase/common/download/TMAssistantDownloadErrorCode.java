package com.tencent.tmassistantbase.common.download;

/**
 * Base of the SDK's error code tables.
 */
public class TMAssistantDownloadErrorCode
{
}
