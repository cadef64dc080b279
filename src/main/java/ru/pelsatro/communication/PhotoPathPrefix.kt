package ru.pelsatro.communication

// Prefixes a photo path with the folder of the view it belongs to
class PhotoPathPrefix private constructor(private val code: Int) : (String) -> String {
    companion object{
        val productView: PhotoPathPrefix = PhotoPathPrefix(0)
        val clientView: PhotoPathPrefix = PhotoPathPrefix(1)
        val taskView: PhotoPathPrefix = PhotoPathPrefix(2)
    }

    override fun invoke(path: String): String{
        // Instances exist only in the companion, so code is 0 to 2, and 2 falls to the else
        // branch.
        return when(code){
            0 -> "ТоварыПросмотр/$path"
            1 -> "КлиентыПросмотр/$path"
            else -> "ЗаданияПросмотр/$path"
        }
    }
}
