package androidx.appcompat.widget

/**
 * The app's four-slot state holder that its code calls TooltipPopup (appcompat's class of that
 * name keeps these fields private). The barcode scan keeps its decode job in mMessageView, the
 * frames to skip in mTmpAnchorPos, the reader in mContext and the scanned codes in mTmpDisplayFrame.
 */
class AppTooltipPopup {
    @JvmField var mMessageView: Any? = null
    @JvmField var mTmpAnchorPos: Any? = null
    @JvmField var mContext: Any? = null
    @JvmField var mTmpDisplayFrame: Any? = null
}
