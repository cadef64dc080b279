package ru.drarilix.multiversion.preferences

//Соединяем строку с данные по системе доступа с адаптером
class AccSystemInfoAdder(private val activity: ConnectAccSystemActivity, private val info:
AccSystemInfo) : Runnable
{
    // This changes the adapter, so it must run on the UI thread. It does nothing while no search
    // adapter exists.
    override fun run()
    {
        val adapter = activity.adapterAccSystems
        adapter?.add(info)
        adapter?.notifyDataSetChanged()
    }
}
