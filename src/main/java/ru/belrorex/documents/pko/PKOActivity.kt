package ru.belrorex.documents.pko

import ru.belrorex.documents.PKOController
import ru.pelsatro.documents.pko.PKOState54

/** The 5.5 cash receipt screen: the 5.4 one with the 5.5 documents and controller. */
class PKOActivity : ru.pelsatro.documents.pko.PKOActivity() {

    override fun createController(): PKOController = PKOController55(this)

    override fun createState(): PKOState54? =
        when (intent.action) {
            "Open" -> PKODocument55.Load(contextDrariLix, intent.getIntExtra("ID", 0))
            "New" -> PKODocument55.New(contextDrariLix).also {
                intent.getStringExtra("Task")?.let { taskId -> it.TaskId = taskId }
            }
            "Import" -> intent.getParcelableExtra<PKODocument55Parcelable>("Doc")
            else -> null
        }?.let { PKOState55Parcelable(it, "", null, false) }
}
