package ru.drarilix.print.fr_driver.webkassa

import ru.drarilix.common.CommonMaterialActivity

/** WebKassa control tape journal: the operations of a cash-box shift, each openable as a document. */
class WKJournalActivity : CommonMaterialActivity()
