/*
 * Shows a document's goods as RecyclerView rows from a cursor that subclasses supply. Each row
 * fills up to ten text cells, and the titles, colors and output templates for those cells are read
 * once from the DocColumns table for the document. The cursor opens lazily through initCursor and
 * is dropped by update or close. Each bound row gets gesture detectors: a tap toggles its checkbox
 * in multi-choice mode or calls onRowClick, a double tap opens the preview, and a long press
 * followed by a horizontal drag enters fast-count mode, which reports count changes to a
 * registered listener and places an overlay over the row. Binding and gestures share state held in
 * the adapter: isFastCountMode, the selected good ids and the remembered photo page for each good.
 */
package ru.drarilix.multiversion.documents

import android.database.Cursor
import android.net.Uri
import android.text.Html
import android.util.TypedValue
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.MotionEvent.ACTION_CANCEL
import android.view.MotionEvent.ACTION_UP
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.RecyclerView.Adapter
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import java.io.Closeable
import java.util.HashMap
import java.util.HashSet
import kotlin.math.retrievePhotos
import kotlin.math.roundToInt
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.photo.ItemPhotoPagerAdapter
import ru.drarilix.print.fr_driver.webkassa.ReqControlTape

abstract class GoodsTableAdapter(val contextDrariLix: DrariLixContext, var residView: Int, document: Int, listener: Any?) : Adapter<ViewHolder>(), Closeable
{
  /** How the goods list of a document screen shows its rows; stored by name. */
  enum class ListViewMode { List, ListIcon, Thumbs, Gallery }

  var goodsCursor: Cursor? = null
  // Null when the database reports no photo directory or the lookup throws; all photo binding is
  // skipped in that case.
  val uriPhotoRoot: Uri?
  val selected = HashSet<String>()
  private var fastCountChangeHandler: FastCountChangedListener? = null
  private var viewFastCount: View? = null
  private var textCount: TextView? = null
  private val stepX: Float
  // Slot i holds the DocColumns settings for cell i+1; a null slot leaves that cell's text empty
  // and its color unchanged.
  protected val cellInfos = arrayOfNulls<ReqControlTape>(10)
  // Last shown photo page for each good id, written by the holder callback made in
  // onCreateViewHolder and restored on bind, so a recycled row reopens on the same photo.
  private val pagerPositions: HashMap<String, Int> = HashMap()
  var isFastCountMode: Boolean = false
  // Position to flash as pressed on its next bind; it is reset to -1 once used, so it fires only
  // once.
  var selectedItemIndex: Int = -1
  var multiChoice: Boolean = false
  private val onPreview = PreviewClickListener(this)
  // -1 until the first onCreateViewHolder measures the screen, then 1 for a narrow screen and 0
  // for a wide one.
  protected var shortForm = -1
  // View id of the cell inside a row that updateFastCount rewrites; -1 until set.
  var fastCountChangeCellId = -1
  private val cellTextGenerator: (ReqControlTape, GoodRow) -> String? = { cellInfo, row -> getCellText(cellInfo, row) }
  var defaultColor = 0

  init
  {
    val ctx = contextDrariLix.context
    // Drag distance in pixels that equals one count step, one seventh of an inch; at 420 dpi this
    // is 60 px.
    stepX = ctx.resources.displayMetrics.densityDpi / 7f

    val longDelay = ViewConfiguration.getLongPressTimeout()

    // цвет шрифта в этом теме
    contextDrariLix.context.run {
      val tv = TypedValue()
      theme.resolveAttribute(android.R.attr.colorForeground, tv, true)
      defaultColor = tv.data
    }
    // получаем настройки отображения ячеек таблицы
    val sql = "SELECT Cell,Title,Value,Color FROM DocColumns WHERE Document=$document"

    val dbProvider = Globals.CurrentDatabase!!
    // Rows with a cell number outside 1..10 are ignored, and a later row for the same cell
    // overwrites an earlier one.
    val cursor = dbProvider.Database!!.rawQuery(sql, null)
    while (cursor.moveToNext()) {
      val cellIndex = cursor.getInt(0)
      if (cellIndex > 10 || cellIndex < 1)
        continue
      val title = cursor.getString(1)
      val output = cursor.getString(2)
      var color = cursor.getInt(3)
      // A stored color of 0x00ffffff is replaced by the theme foreground color read above.
      if (color == 0x00ffffff)
        color = defaultColor
      val info = ReqControlTape(title, color, output)
      cellInfos[cellIndex - 1] = info
    }
    cursor.close()

    // определим, имеет ли базова фотографии к карточкам товаров
    var uri: Uri? = null
    // Any exception leaves uri null, which turns photos off for this adapter.
    try {
      uri = Globals.CurrentDatabase!!.getPhotoDirUri(contextDrariLix.context)
    } catch (e: Exception) {
    }
    uriPhotoRoot = uri
    // Ids are the positions themselves (see getItemId).
    setHasStableIds(true)
  }

  abstract fun getItem(pos: Int): GoodRow?
  abstract fun getCellText(cellInfo: ReqControlTape, row: GoodRow): String?

  abstract fun onRowClick(p: Int)
  override fun close()
  {
    if (goodsCursor != null)
    {
      goodsCursor!!.close()
      goodsCursor = null
    }
  }

  abstract fun initCursor()
  override fun getItemCount(): Int
  {
    // Opens the cursor on demand; if initCursor leaves it null, the list is empty.
    if (goodsCursor == null) initCursor()
    return if (goodsCursor != null) goodsCursor!!.count else 0
  }

  // Scans the cursor and compares column 0 with id, returning the first matching position, or -1
  // when the cursor is empty or has no match. It moves the cursor, so code that reads by position
  // must reposition it.
  fun getItemPos(id: String): Int
  {
    if (goodsCursor == null) initCursor()
    if (goodsCursor?.moveToFirst() != true) return -1
    var pos = 0
    do
    {
      if (goodsCursor!!.getString(0) == id) return pos
      pos++
    }
    while (goodsCursor!!.moveToNext())
    return -1
  }

  override fun getItemId(p: Int): Long
  {
    return p.toLong()
  }

  // The view type is the layout resource id, and onCreateViewHolder inflates it directly; a new
  // residView only affects holders created afterwards.
  override fun getItemViewType(p: Int): Int
  {
    return residView
  }

  // Reports the end of fast count with the row tag set in onBindViewHolder before hiding the
  // overlay; a view without that tag makes the !! throw.
  private fun hideFastCount(view: View)
  {
    fastCountChangeHandler?.let {
      val tag = view.getTag(R.id.tagDocumentRow)!!
      it.onFastCountChangeEnd(view, tag)
    }
    viewFastCount?.visibility = View.GONE
    textCount?.visibility = View.GONE
  }

  override fun onBindViewHolder(viewHolder: ViewHolder, i: Int)
  {
    val holder = viewHolder as GoodsTableViewHolder

    // With a null row the holder keeps whatever it showed before.
    val row = getItem(i)
    if (row == null) return
    val pagerPos: Int
    run {
      val pagerPosObj = pagerPositions[row.good.Id]
      pagerPos = if (pagerPosObj != null) pagerPosObj else 0
    }

    val cells = holder.cells
    // тут же связываем ViewHolder с GoodRow
    holder.row = row
    val textTitle = holder.textTitle
    if (textTitle != null)
    {
      val color = if (row.color != 0) row.color else defaultColor
      textTitle.setTextColor(color or 0xff000000.toInt())
      // Spaces become non-breaking spaces, so the title never wraps at a space.
      textTitle.text = row.good.Descr.replace(' ', '\u00A0')
    }

    // All texts are collected first, because the column visibility below depends on several cells
    // at once.
    val cellTexts = arrayOfNulls<String>(10)
    var cellInfo: ReqControlTape?
    var s: String?
    for (iii in 0 until 10)
    {
      val cell = cells[iii]
      if (cell != null)
      {
        cellInfo = cellInfos[iii]
        if (cellInfo == null)
        {
          s = null
        }
        else
        {
          cell.setTag(R.id.tagCellInfo, cellInfo)
          s = cellTextGenerator(cellInfo, row)
        }
        cellTexts[iii] = s
      }
    }

    for (iii in 0 until 10)
    {
      val cell = cells[iii]
      if (cell != null)
      {
        cellInfo = cellInfos[iii]
        // The color is forced opaque by OR-ing in a full alpha byte.
        val color = if (cellInfo == null) null else cellInfo.shiftNumber or 0xff000000.toInt()
        if (color != null) cell.setTextColor(color)
        s = cellTexts[iii]
        if (s != null && s.isNotEmpty())
        {
          // Only cell 0 is parsed as HTML; the other cells are set as plain text.
          if (iii == 0) cell.text = Html.fromHtml(s)
          else cell.text = s
        }
        else
        {
          cell.text = ""
        }
      }
    }

    // если в правой части пусто, то ее запрячем
    val vis1 = if (cellTexts[1] != null || cellTexts[2] != null || cellTexts[3] != null) View.VISIBLE else View.GONE
    // Column 1 depends on cells 1–3 and column 2 on cells 4–6. A column is hidden only when all
    // three texts are null; an empty string still keeps it visible.
    val vis2 = if (cellTexts[4] != null || cellTexts[5] != null || cellTexts[6] != null) View.VISIBLE else View.GONE

    val column1 = holder.column1
    column1?.visibility = vis1
    val column2 = holder.column2
    column2?.visibility = vis2
    val priceView = cells[0]
    if (priceView != null)
    {
      val sss = cellTexts[0]
      // The price cell is hidden when its text is null or blank.
      priceView.visibility = if (sss != null && !sss.isBlank()) View.VISIBLE else View.GONE
    }

    holder.layout?.let { lay ->
      // фотографии на карточках
      val uriRoot = holder.uriPhotoRoot
      val viewPager = holder.pagerPhoto
      val contextDrariLix1 = holder.contextDrariLix

      if (viewPager != null && uriRoot != null)
      {
        // Photos are loaded only when the layout has a pager and the database has a photo root.
        val photos = retrievePhotos(contextDrariLix1, row.good, uriRoot)

        val arr = photos.map { it.uri }.toTypedArray()
        val listener = GestureDetectorListener(this@GoodsTableAdapter, lay, i)
        val detector = GestureDetectorCompat(contextDrariLix.context, listener)
        listener.detector = detector
        // Photo pages get the same touch handling as the row, so a long press and drag on a photo
        // also drives fast count. On UP or CANCEL, the overlay is hidden and the parent may
        // intercept again only if fast count was active; pressed state and both flags are always
        // cleared.
        val putTouchListener = View.OnTouchListener { view, motionEvent ->
          listener.view = view
          when (motionEvent.action)
          {
            ACTION_UP ->
            {
              if (listener.isLongpress && isFastCountMode)
              {
                hideFastCount(lay)
                listener.view?.parent?.requestDisallowInterceptTouchEvent(false)
              }
              lay.isPressed = false
              listener.isLongpress = false
              isFastCountMode = false
            }
            ACTION_CANCEL          ->
            {
              if (listener.isLongpress && isFastCountMode)
              {
                hideFastCount(lay)
                listener.view?.parent?.requestDisallowInterceptTouchEvent(false)
              }
              lay.isPressed = false
              listener.isLongpress = false
              isFastCountMode = false
            }
          }
          // The detector's result is returned; onDown returns true, so the whole gesture stays
          // with this view.
          detector.onTouchEvent(motionEvent)
        }

        viewPager.adapter = ItemPhotoPagerAdapter(contextDrariLix1.context, arr, putTouchListener)
        // выставляем текущий слайд
        viewPager.setCurrentItem(pagerPos, false)
      }

      // The row has its own listener and detector, with its own isLongpress and touchCount,
      // separate from the photo pager's.
      val listener = GestureDetectorListener(this@GoodsTableAdapter, lay, i)
      val detector = GestureDetectorCompat(contextDrariLix.context, listener)
      listener.detector = detector
      // настраиваем обработчик касаний на строке
      lay.setOnTouchListener { v, event ->
        listener.view = v
        when (event.action)
        {
          ACTION_UP ->
          {
            if (listener.isLongpress && isFastCountMode)
            {
              hideFastCount(lay)
              listener.view?.parent?.requestDisallowInterceptTouchEvent(false)
            }
            lay.isPressed = false
            listener.isLongpress = false
            isFastCountMode = false
          }
          ACTION_CANCEL          ->
          {
            if (listener.isLongpress && isFastCountMode)
            {
              hideFastCount(lay)
              listener.view?.parent?.requestDisallowInterceptTouchEvent(false)
            }
            lay.isPressed = false
            listener.isLongpress = false
            isFastCountMode = false
          }
        }
        detector.onTouchEvent(event)
      }

      // The image index is reset, and the first photo's uri becomes the image path, or null when
      // the good has no photos.
      if (uriRoot != null)
      {
        holder.indexImage = 0
        holder.imagePhoto?.let { ip ->
          val photos = retrievePhotos(contextDrariLix1, row.good, uriRoot)

          ip.imagePath = photos.firstOrNull()?.uri
        }
      }

      // These tags are read later by the gesture listener, hideFastCount and updateFastCount
      // through tagDocumentRow.
      lay.tag = holder
      lay.setTag(R.id.tagViewPosition, i)
      lay.setTag(R.id.tagDocumentRow, row)

      // The selected item shows as pressed for 2 seconds; every other row is cleared, so recycled
      // views do not stay pressed.
      if (selectedItemIndex == i)
      {
        selectedItemIndex = -1
        lay.isPressed = true
        lay.postDelayed({ lay.isPressed = false }, 2000)
      }
      else lay.isPressed = false

      // The old listener is removed first, so setting isChecked for this row cannot change the
      // selection of the row the recycled holder showed before.
      holder.checkMark?.let { cm ->
        cm.setOnCheckedChangeListener(null)
        if (multiChoice)
        {
          cm.visibility = View.VISIBLE
          cm.isChecked = selected.contains(row.good.Id)
        }
        else
        {
          cm.visibility = View.GONE
          cm.isChecked = false
        }
        // The row is looked up again by its bound position, and the selection is kept by good id,
        // so it survives rebinding.
        cm.setOnCheckedChangeListener { _, isChecked ->
          getItem(i)?.let { rr ->
            if (isChecked) selected.add(rr.good.Id)
            else selected.remove(rr.good.Id)
          }
        }

      }
    }

  }
  // Start returns whether fast count may begin for the row, changed receives signed step deltas,
  // and end is called on release.
  interface FastCountChangedListener
  {
    fun onFastCountChangeStart(row: Any): Boolean
    fun onFastCountChanged(delta: Int, view: View?, row: Any)
    fun onFastCountChangeEnd(view: View?, row: Any)
  }

  // One instance per bound view; position is fixed at bind time and handed to onRowClick.
  class GestureDetectorListener internal constructor(private val adapter: GoodsTableAdapter, private val root: View, private val position: Int) : GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener
  {
    var view: View? = null
    var isLongpress = false
    private var touchCount = 0
    lateinit var detector: GestureDetectorCompat
    // Each new gesture resets the local step count and the adapter-wide fast-count flag.
    override fun onDown(e: MotionEvent): Boolean
    {
      isLongpress = false
      touchCount = 0
      adapter.isFastCountMode = false
      return true
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean
    {
      return false
    }

    override fun onShowPress(e: MotionEvent)
    {
      root.isPressed = true
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean
    {
      if (isLongpress && adapter.isFastCountMode)
      {
        // Steps are the horizontal distance from the down point divided by stepX, truncated toward
        // zero. With stepX 60, a drag to +130 px gives 2 and a delta of 2; moving back to +50
        // gives 0 and a delta of -2. A null e1 counts as x = 0.
        val count = ((e2.x - (e1?.x ?: 0f)) / adapter.stepX).toInt()
        if (count != touchCount)
        {
          val changes = count - touchCount
          adapter.fastCountChangeHandler?.let {
            var tag = root.getTag(R.id.tagDocumentRow)!!
            it.onFastCountChanged(changes, root, tag)
          }
          adapter.updateFastCount(root)
          touchCount = count
        }
      }
      return false
    }

    override fun onLongPress(e: MotionEvent)
    {
      // A cancel copy is fed to the detector so it leaves its long-press state and keeps passing
      // later moves to onScroll, which the drag needs.
      val me = MotionEvent.obtain(e)
      me.action = ACTION_CANCEL
      detector.onTouchEvent(me)

      // Stops the list from taking over the drag as a scroll.
      view?.parent?.requestDisallowInterceptTouchEvent(true)
      isLongpress = true
      root.getTag(R.id.tagDocumentRow)?.let { d ->
        adapter.viewFastCount?.let { v ->
          val parent = v.parent
          if (parent != null) adapter.fastCountChangeHandler?.let {
            val area = it.onFastCountChangeStart(d)
            if (area)
            {
              adapter.isFastCountMode = true
              val xy = IntArray(2)
              root.getLocationOnScreen(xy)
              val xyParent = IntArray(2)
              (parent as View).getLocationOnScreen(xyParent)
              val dm = adapter.contextDrariLix.context.resources.displayMetrics
              val dp = dm.density
              // The overlay top is the row top relative to the parent, centered on the row, plus
              // 16 dp. For example: row at 500, parent at 200, row height 120, overlay 80, density
              // 3 gives 300 + 20 + 48 = 368.
              var top = xy[1] - xyParent[1]
              top += (root.height - v.getMeasuredHeight()) / 2
              top += (16 * dp).roundToInt()
              val mLpL = v.layoutParams as MarginLayoutParams
              mLpL.topMargin = top
              v.visibility = View.VISIBLE
              adapter.textCount?.let { t ->
                top = xy[1] - xyParent[1]
                val mLpT = t.layoutParams as MarginLayoutParams
                mLpT.topMargin = top
                t.visibility = View.VISIBLE
                adapter.updateFastCount(root)
              }
            }
          }
        }
      }
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean
    {
      return false
    }

    // In multi-choice mode the checkbox is toggled, and its listener updates selected; a layout
    // without a checkbox just consumes the tap.
    override fun onSingleTapConfirmed(e: MotionEvent): Boolean
    {
      if (adapter.multiChoice)
      {
        val check: CheckBox = root.findViewById(R.id.checkMark) ?: return true
        check.isChecked = !check.isChecked
      }
      else
      {
        adapter.onRowClick(position)
      }
      return true
    }

    override fun onDoubleTap(e: MotionEvent): Boolean
    {
      adapter.onPreview.onClick(root)
      return true
    }

    override fun onDoubleTapEvent(e: MotionEvent): Boolean
    {
      return true
    }

  }

  // Must be called before a long press can start fast count, because onLongPress needs both the
  // overlay view and the handler.
  fun setFastCountChangeListener(view: View, textCount: TextView?, fastCountChangeHandler: FastCountChangedListener?)
  {
    this.fastCountChangeHandler = fastCountChangeHandler
    viewFastCount = view
    this.textCount = textCount
    view.viewTreeObserver.addOnGlobalLayoutListener(SpinnerLayoutListener(view, null))
  }

  // Drops the cursor; the next getItemCount reopens it through initCursor.
  fun update()
  {
    if (goodsCursor != null)
    {
      goodsCursor!!.close()
      goodsCursor = null
    }
    notifyDataSetChanged()
  }

  // For each cell whose output is one of the four listed templates, the text is recomputed and
  // written to the fastCountChangeCellId view and the overlay text. If several cells match, the
  // last one wins, and a blank text hides the overlay.
  fun updateFastCount(rootView: View)
  {
    val view = rootView.findViewById<TextView>(fastCountChangeCellId)
    var text: String

    for (i in 0..9)
    {
      when (cellInfos[i]?.cashbox)
      {
        "<Кол-во+Бонус> <Ед>", "<Кол-во+Бонус>", "<Кол-во> <Ед>", "<Кол-во>" ->
        {
          val row = rootView.getTag(R.id.tagDocumentRow)
          if (row is GoodRow)
          {
            text = cellInfos[i]?.let { getCellText(it, row) } ?: ""
            view?.text = text

            textCount?.let {
              it.setText(text)
              it.visibility = if (text.isNotBlank()) View.VISIBLE else View.GONE
            }
          }
        }
      }
    }
  }

  // i is the view type, which is the layout resource id from getItemViewType.
  override fun onCreateViewHolder(parent: ViewGroup, i: Int): ViewHolder
  {
    val inflater = LayoutInflater.from(parent.context)
    var rootView = inflater.inflate(i, parent, false) as ViewGroup

    // Lets the holder record the page the user swiped to for each good.
    val action = { r: GoodRow, p: Int -> pagerPositions[r.good.Id] = p }
    val holder = GoodsTableViewHolder(contextDrariLix, rootView, uriPhotoRoot, action)
    val but = holder.buttonPreview
    if (but != null)
    {
      but.tag = holder
      but.setOnClickListener(onPreview)
    }

    if (shortForm == -1)
    {
      val ctx = parent.context
      val dm = ctx.resources.displayMetrics
      val dp = dm.densityDpi
      // Screen width in inches. 1080 px at 480 dpi is 2.25, so the wide layout stays; 720 px at
      // 420 dpi is about 1.71, which hides it.
      if (dm.widthPixels / dp.toFloat() < 1.9)
        shortForm = 1
      else
        shortForm = 0
    }
    // The result is decided once and reused for every later holder.
    if (shortForm == 1)
    {
      val wide = rootView.findViewById<View>(R.id.layoutWide)
      if (wide != null)
      {
        wide.visibility = View.GONE
      }
    }

    return holder
  }
}
