package ru.pelsatro.dbwidgets

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.roundToInt
import ru.drarilix.multiversion.Globals

/**
 * Child 0 is the header, and child 1 is a RecyclerView or a FrameLayout whose first child is one.
 * The header collapses through a negative top margin while the list scrolls.
 */
class ScrollViewWithHeader (context: Context, attrs:AttributeSet?) : LinearLayout(context,attrs){

    lateinit var header:View
    lateinit var list:RecyclerView
    /**
     * Current height of the header
     */
    var curHeaderHeight = 50f
    var fullHeaderHeight = 50
    val scrollSlop = ViewConfiguration.get(context).getScaledTouchSlop()

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Touches on the visible header are not intercepted, so the header keeps them. Below it,
        // only DOWN is intercepted, and the rest of that gesture comes to onTouchEvent.
        if (ev.y < curHeaderHeight) return false
        return ev.action == MotionEvent.ACTION_DOWN
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The children are looked up again on every size change, so any later change of the second
        // child must keep the accepted types.
        header = getChildAt(0)
        list = when(val v = getChildAt(1)){
            is RecyclerView -> v
            is FrameLayout -> (v as ViewGroup).getChildAt(0) as RecyclerView
            else -> throw Exception("Неверный тип второго элемента")
        }
        // Every size change resets the header to full height and clears its margin, so a collapsed
        // header reopens.
        curHeaderHeight = header.measuredHeight.toFloat()
        fullHeaderHeight = header.measuredHeight
        header.layoutParams = (header.layoutParams as MarginLayoutParams).apply { topMargin = 0 }
    }

    enum class Mode{
        Touch,
        LongTouch,
        Scroll,
        Overscroll
    }

    //Required for scrolling
    var oldY = 0f
    //Required for starting or canceling scroll
    var downRawY = 0f
    var mode = Mode.Touch
    //Required to compute fling velocity
    var eventPrevious2: MotionEvent? = null
    var eventPrevious: MotionEvent? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when(ev.action){
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_OUTSIDE,
            MotionEvent.ACTION_UP -> {
                // Начатый скролл: запускаем инерционную прокрутку списка и останавливаем вложенный скролл
                if(mode == Mode.Scroll){
                    val p = eventPrevious2
                    if(p != null && ev.eventTime - p.eventTime > 0){
                        // Velocity is in px/s, measured against the event two moves back. For
                        // example, 60 px in 40 ms gives 1500. It is negated because dragging down
                        // scrolls the list toward its top.
                        val velocity = (ev.y - p.y)*1000/(ev.eventTime - p.eventTime)
                        list.fling(0, -velocity.roundToInt())
                    }
                    list.stopNestedScroll()
                }

                // Без скролла завершение касания передаём в список
                if(mode == Mode.Touch || mode == Mode.LongTouch || mode == Mode.Overscroll) {
                    // Y is shifted by the visible header height so that it is in list coordinates.
                    val e = MotionEvent.obtain(ev.downTime, ev.eventTime, ev.action, ev.x, ev.y - curHeaderHeight, 0)
                    list.dispatchTouchEvent(e)
                    if(Globals.debugMode){
                        println("Up after no scroll: $e")
                    }
                }

                return true
            }
            MotionEvent.ACTION_DOWN -> {
                // Returning false on DOWN over the header gives up the whole gesture.
                if (ev.y < curHeaderHeight) return false
                oldY = ev.rawY
                downRawY = oldY
                mode = Mode.Touch
                eventPrevious2 = null
                eventPrevious = null
                val e = MotionEvent.obtain(ev.downTime, ev.eventTime, MotionEvent.ACTION_DOWN, ev.x, ev.y - curHeaderHeight, 0)
                list.dispatchTouchEvent(e)
                if(Globals.debugMode){
                    println("Down: $e")
                }
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (ev.y < curHeaderHeight) return false

                //Определяем режим работы события
                if(mode == Mode.Touch){
                    // The mode is chosen once per gesture, when the drag passes the touch slop. If
                    // the list can't scroll in the drag direction and a downward drag has no
                    // collapsed header to expand, the gesture becomes Overscroll and stays with
                    // the list.
                    val alreadyScroll = abs(ev.rawY - downRawY) >= scrollSlop
                    val longTouch = ev.eventTime - ev.downTime >= ViewConfiguration.getLongPressTimeout()
                    if(alreadyScroll){
                        if(list.canScrollVertically(-(ev.rawY-downRawY).roundToInt()) ||
                            (ev.rawY > downRawY && curHeaderHeight < fullHeaderHeight)){
                            mode = Mode.Scroll
                        }else{
                            mode = Mode.Overscroll
                        }
                    }else if(longTouch){
                        mode = Mode.LongTouch//TODO отдавать лонг тач в список если в него попали
                    }

                    // Пользователь начал скроллить
                    if(mode == Mode.Scroll) {
                        // Отменяем касание в списке
                        val pointerType = MotionEvent.ACTION_CANCEL
                        // The list gets CANCEL so that it drops its own press tracking before this
                        // view drives the scroll.
                        val e = MotionEvent.obtain(ev.downTime, ev.eventTime, pointerType, ev.x, ev.y - curHeaderHeight, 0)
                        list.dispatchTouchEvent(e)
                        if(Globals.debugMode){
                            println("Move cancel: $e")
                        }

                        // Стартуем вложенный скролл списка
                        list.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL)
                    }
                }

                if(Globals.debugMode){
                    println("Move mode: $mode")
                }

                // Смещение касания с прошлого события
                val deltaY = ev.rawY - oldY
                oldY = ev.rawY

                // В режиме скролла события в список не передаём
                if(mode == Mode.Touch || mode == Mode.LongTouch || mode == Mode.Overscroll) {
                    val e = MotionEvent.obtain(ev.downTime, ev.eventTime, ev.action, ev.x, ev.y - curHeaderHeight, 0)
                    list.dispatchTouchEvent(e)
                    if(Globals.debugMode){
                        println("Move: $e")
                    }
                }

                // Нам надо двигать хедер и скроллить
                if(mode == Mode.Scroll) {
                    // Кэшируем глобальные параметры до их изменения
                    val fullRange = list.computeVerticalScrollRange()

                    // Сдвигаем хедер, но если список не заполняет оставшееся место,
                    // хедер занимает свободное место, не больше своей полной высоты
                    val headerPos = curHeaderHeight //Record header position to count translation
                    curHeaderHeight += deltaY
                    // If the list content is shorter than the space left, the header fills the
                    // gap, capped at its full height. For example, a height of 800, a range of 700
                    // and a full header of 150 give a header of 100.
                    if (curHeaderHeight + fullRange < measuredHeight) {
                        val spaceHeight = measuredHeight - fullRange
                        curHeaderHeight = if (spaceHeight > fullHeaderHeight) fullHeaderHeight.toFloat() else spaceHeight.toFloat()
                    }
                    if (curHeaderHeight > fullHeaderHeight) {
                        curHeaderHeight = fullHeaderHeight.toFloat()
                    } else if (curHeaderHeight < 0) {
                        curHeaderHeight = 0f
                    }

                    // Можем переместить хедер только если была перемешена физически позиция хедера
                    if (curHeaderHeight != headerPos) {
                        //Сдвигаем хедер
                        val lp = header.layoutParams as MarginLayoutParams
                        // The margin runs from -fullHeaderHeight (hidden) to 0 (fully shown).
                        lp.topMargin = (curHeaderHeight - fullHeaderHeight).roundToInt() //Track position of the header
                        //Применяем новые параметры хедера
                        header.layoutParams = lp
                    }

                    // The list scrolls by whatever the header did not absorb. For example, with
                    // deltaY -30 and a header going from 20 to 0, the list scrolls by 10.
                    val expectedTranslation = curHeaderHeight - deltaY - headerPos
                    //Надо скроллить дочерней вьюшке СКРОЛЛА
                    //Она уже запущена в процессе скролла
                    list.nestedScrollBy(0,expectedTranslation.roundToInt())

                }
                // Copies are kept because the system reuses MotionEvent objects after dispatch.
                eventPrevious?.let { eventPrevious2 = MotionEvent.obtain(it) }
                eventPrevious = MotionEvent.obtain(ev)

                return true
            }
            else ->{
                return true
            }
        }
    }
}
