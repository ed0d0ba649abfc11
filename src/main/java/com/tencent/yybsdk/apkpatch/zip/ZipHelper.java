/*
 * Each int read unreversed at a record start is compared with these constants.
 */
package com.tencent.yybsdk.apkpatch.zip;

/*
* ZIP 各记录的签名，按大端 int 读出时的值
*/
class ZipHelper {
     static final int ZIP_LOCAL_SIG = 0x504b0304;

     static final int ZIP_CENTRAL_SIG = 0x504b0102;
     static final int ZIP_END_SIG = 0x504b0506;
}
