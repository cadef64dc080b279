/*
 * Shows a four-tab form for a new-client document and binds each widget to a public field of the
 * document by reflection, so edits write straight into it. onCreate calls init, which checks the
 * access right, creates or loads the document from the calling intent's action and builds the
 * tabs; only when init returns true does it go on to prepareControls, showSentMessage and
 * onUpdateWorkTime. onResume calls updateTitle, which enables the widgets from Doc.Editable() and
 * invalidates the menu, so onPrepareOptionsMenu re-reads Doc.Editable() and Doc.Sent. trySaveDoc
 * adds a required-requisites check after the base class checks.
 */
package ru.pelsatro.documents

import ru.drarilix.multiversion.documents.Warning
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TabHost
import android.widget.TextView

import com.huawei.hms.push.AgentSettings

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.common.widgets.OutlinedComboBoxWidget
import ru.drarilix.common.widgets.OutlinedTextWidget
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.HelpBrowser
import ru.drarilix.multiversion.dbwidgets.CheckBoxWidget
import ru.drarilix.multiversion.dbwidgets.RequisitesWidget
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.photo.CarouselPhotosWidget

/**
 * Форма документа на добавление нового клиента
 */
open class NewClientActivity : DocumentActivity() {
	/**
	 * Assigned only in init, and replaced there by the loaded document when the action is "Open";
	 * because it is lateinit, any read before that assignment throws
	 * UninitializedPropertyAccessException.
	 */
	lateinit var Doc: NewClientDocument

    /**
	 * Создание меню
	 * @return Menu
	 */
	override fun createOptionsMenu(menu_: Menu): Menu {
		val inflater = menuInflater
		inflater.inflate(R.menu.new_client_54, menu_)

		// The non-null assertion throws if the inflated menu has no menuHelp item; the comparison
		// with true hides the item when there is no current database as well as when it reports no
		// help.
		val menuHelp = menu_.findItem(R.id.menuHelp)
		menuHelp!!.isVisible = (Globals.CurrentDatabase?.isHelpPresent(this)==true)
		menuHelp.intent = Intent(Globals.context, HelpBrowser::class.java)

		return menu_
	}

	/**
	 * Returns false after calling finish when the access right is missing, and the caller must
	 * then stop. On success Doc, the content view and the tabs are all ready.
	 */
	open fun init(): Boolean {
		//Проверка прав доступа к документу
		val db = db
		// The assertion throws NullPointerException when no database is available, before the
		// access check is made.
		if (!AgentSettings.isNewClientEnabled(db!!)) {
			Log.trace("Недостаточно прав для использования документа Новый клиент")
			Log.logError("Недостаточно прав для использования документа Новый клиент")
			finish()
			return false
		} else {
			val callingIntent = intent

			// A fresh document is built first so that its docInfo.load is reachable. For an action
			// other than "New" or "Open", including a null action, Doc stays this document and
			// neither New nor load is called on it.
			Doc = NewClientDocument(DrariLixContext(this, dbParams, db))

			if (callingIntent.action.equals("New")) {
				Doc.New()
			} else if (callingIntent.action.equals("Open")) {
				// A missing "ID" extra yields 0, which is passed to the loader as is.
				val id = callingIntent.getIntExtra("ID", 0)
				// Throws if docInfo has no loader, and throws ClassCastException if the loader
				// returns some other document type.
				Doc = Doc.docInfo.load!!.invoke(contextDrariLix, id) as NewClientDocument
			}

			setDoc(Doc)

			setContentView(R.layout.new_client_54)

			// setup() has to run before addTab on a TabHost obtained with findViewById, or adding
			// tabs fails.
			val tabHost = findViewById<TabHost>(android.R.id.tabhost)
			tabHost.setup()
			val inflater = LayoutInflater.from(this)

			// Each tab inflates its own indicator view, because one view can have only one parent.
			var tabView = inflater.inflate(R.layout.tab_indicator_material, null)
			var tabText =tabView.findViewById<TextView>(android.R.id.title)
			tabText.text = getString(R.string.client)
			tabHost.addTab(
				tabHost.newTabSpec("tabMain")
					.setIndicator(tabView)
					.setContent(R.id.viewMain)
			)

			tabView = inflater.inflate(R.layout.tab_indicator_material, null)
			tabText = tabView.findViewById<TextView>(android.R.id.title)
			tabText.text = getString(R.string.contacts)
			tabHost.addTab(
				tabHost.newTabSpec("tabContacts")
					.setIndicator(tabView)
					.setContent(R.id.viewContacts)
			)

			tabView = inflater.inflate(R.layout.tab_indicator_material, null)
			tabText = tabView.findViewById<TextView>(android.R.id.title)
			tabText.text = getString(R.string.bank)
			tabHost.addTab(
				tabHost.newTabSpec("tabAccount")
					.setIndicator(tabView)
					.setContent(R.id.viewAccount)
			)

			tabView = inflater.inflate(R.layout.tab_indicator_material, null)
			tabText = tabView.findViewById<TextView>(android.R.id.title)
			tabText.text = getString(R.string.other)
			tabHost.addTab(
				tabHost.newTabSpec("tabRequisites")
					.setIndicator(tabView)
					.setContent(R.id.viewOther)
			)

			// Each tab height becomes 40 dp in pixels; for example, density 2.0 gives (40.0 *
			// 2.0).toInt() = 80 px. Indexes 0 to 3 match the four tabs added above.
			val scale = resources.displayMetrics.density

			val tabWidget = tabHost.tabWidget
			val lp0: ViewGroup.LayoutParams = tabWidget.getChildAt(0).layoutParams
			lp0.height = (40.0f * scale).toInt()
			tabWidget.getChildAt(0).layoutParams = lp0
			val lp1 = tabWidget.getChildAt(1).layoutParams
			lp1.height = (40.0f * scale).toInt()
			tabWidget.getChildAt(1).layoutParams = lp1
			val lp2 = tabWidget.getChildAt(2).layoutParams
			lp2.height = (40.0f * scale).toInt()
			tabWidget.getChildAt(2).layoutParams = lp2
			val lp3 = tabWidget.getChildAt(3).layoutParams
			lp3.height = (40.0f * scale).toInt()
			tabWidget.getChildAt(3).layoutParams = lp3

			tabHost.setPadding(0, 0, 0, 0)
			return true
		}
	}
	/**
	 * Создание окна
	 * @param savedInstanceState Bundle
	 */
    override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// When init fails, finish has already been called, and returning here skips control setup
		// that would read the unset Doc.
		if (!init()) {
			return
		}

		prepareControls()
		showSentMessage()

		onUpdateWorkTime()
    }

    public override fun onActivityResult(
			requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
	}

	/**
	 * Возобновление окна
	 */
	public override fun onResume() {
		super.onResume()

		updateTitle()
	}

	/**
	 * Each group of widgets is bound inside its own try block, so one failed binding is logged and
	 * skips only the rest of that block. The listener lines after each block still run, and every
	 * widget reports changes to the same onSomeReqChanged handler.
	 */
	protected open fun prepareControls() {
		val callingIntent = intent

		val textDocNum = findViewById<TextView>(R.id.textDocNum)
		textDocNum!!.text = (Doc.docInfo.Descr + " "
				+ getString(R.string.numberSymbol)
				+ Doc.Number)

		val widgetDescr = findViewById<OutlinedTextWidget>(R.id.widgetDescr)
		val widgetOfficialName = findViewById<OutlinedTextWidget>(R.id.widgetOfficialName)
		val widgetIsBuyer = findViewById<CheckBoxWidget>(R.id.widgetIsBuyer)
		val widgetIsSeller = findViewById<CheckBoxWidget>(R.id.widgetIsSeller)
		val widgetIsOrganization = findViewById<OutlinedComboBoxWidget>(R.id.widgetIsOrganization)
		// The combo box offers exactly two choices in this order: IP, then OOO.
		val arrayOrgTypeAdapter = ArrayAdapter<NewClientDocument.OrganizationTypeEnum>(this, android.R.layout.select_dialog_singlechoice)
		arrayOrgTypeAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice)
		arrayOrgTypeAdapter.add(NewClientDocument.OrganizationTypeEnum.IP)
		arrayOrgTypeAdapter.add(NewClientDocument.OrganizationTypeEnum.OOO)
		widgetIsOrganization.itemsAdapter = arrayOrgTypeAdapter
		val widgetINN = findViewById<OutlinedTextWidget>(R.id.widgetINN)
		val widgetKPP = findViewById<OutlinedTextWidget>(R.id.widgetKPP)
		val widgetOKPO = findViewById<OutlinedTextWidget>(R.id.widgetOKPO)
		val widgetComment = findViewById<OutlinedTextWidget>(R.id.widgetComment)

		try
		{
			// getField finds only public fields, inherited ones included; a missing name raises
			// NoSuchFieldException, which the catch below logs.
			widgetDescr!!.Bind(Doc, NewClientDocument::class.java.getField("Descr"))
			widgetOfficialName!!.Bind(Doc, NewClientDocument::class.java.getField("OfficialName"))
			val isBuyerField = NewClientDocument::class.java.getField("IsBuyer")
			// The checkboxes are wired by hand: the setter writes through setBoolean, which needs
			// a primitive boolean field, and the checked state is then loaded from the document
			// once.
			widgetIsBuyer!!.setter= { isBuyerField.setBoolean(Doc, it as Boolean) }
			widgetIsBuyer.isChecked=isBuyerField.getBoolean(Doc)
			val isSellerField = NewClientDocument::class.java.getField("IsSeller")
			widgetIsSeller!!.setter= { isSellerField.setBoolean(Doc, it as Boolean) }
			widgetIsSeller.isChecked=isSellerField.getBoolean(Doc)
			val organizationTypeField = NewClientDocument::class.java.getField("OrganizationType")
			// The getter lambda reads the field on every call, and set pushes its current value
			// into the combo box as the initial selection.
			val organizationTypeGetter = { organizationTypeField.get(Doc) }
			widgetIsOrganization.getter=organizationTypeGetter
			widgetIsOrganization.setter= { value -> organizationTypeField.set(Doc, value) }
			widgetIsOrganization.set(organizationTypeGetter.invoke())
			widgetINN!!.Bind(Doc, NewClientDocument::class.java.getField("INN"))
			widgetKPP!!.Bind(Doc, NewClientDocument::class.java.getField("KPP"))
			widgetOKPO!!.Bind(Doc, NewClientDocument::class.java.getField("OKPO"))
			// The setter casts whatever the widget passes to String, and the initial text is
			// written straight into the edit control; a null Comment shows as an empty field.
			widgetComment.setter= { value ->
				Doc.Comment= value as String
			}
			Doc.Comment?.let {
				widgetComment.bindingLayout.textEdit.setText(it.toString())
			}?:run{
				widgetComment.bindingLayout.textEdit.setText("")
			}
		} catch (e: Exception) {
			Log.logError(e)
		}

		widgetDescr.setOnSelectedListener(onSomeReqChanged)
		widgetOfficialName.setOnSelectedListener(onSomeReqChanged)
		widgetIsBuyer.setOnSelectedListener(onSomeReqChanged)
		widgetIsSeller.setOnSelectedListener(onSomeReqChanged)
		widgetIsOrganization.setOnSelectedListener(onSomeReqChanged)
		widgetINN.setOnSelectedListener(onSomeReqChanged)
		widgetKPP.setOnSelectedListener(onSomeReqChanged)
		widgetOKPO.setOnSelectedListener(onSomeReqChanged)
		widgetComment.setOnSelectedListener(onSomeReqChanged)
		// The send, background send and stop buttons use handlers inherited from the base
		// activity, the same ones the menu items call.
		findViewById<View>(R.id.buttonSend).setOnClickListener(onSendClick)

		findViewById<View>(R.id.buttonBackgroundSend).setOnClickListener(onBackgroundSendClick)
		findViewById<View>(R.id.buttonStopBackgroundSend).setOnClickListener(onStopBackgroundSendClick)

		val widgetAddress = findViewById<OutlinedTextWidget>(R.id.widgetAddress)
		val widgetOfficialAddress = findViewById<OutlinedTextWidget>(R.id.widgetOfficialAddress)
		val widgetPhone = findViewById<OutlinedTextWidget>(R.id.widgetPhone)
		val widgetEMail = findViewById<OutlinedTextWidget>(R.id.widgetEMail)
		val widgetContactPerson = findViewById<OutlinedTextWidget>(R.id.widgetContactPerson)

		try {
			widgetAddress!!.Bind(Doc, NewClientDocument::class.java.getField("Address"))
			widgetOfficialAddress!!.Bind(Doc, NewClientDocument::class.java.getField("OfficialAddress"))
			widgetPhone!!.Bind(Doc, NewClientDocument::class.java.getField("Phone"))
			widgetEMail!!.Bind(Doc, NewClientDocument::class.java.getField("EMail"))
			widgetContactPerson!!.Bind(Doc, NewClientDocument::class.java.getField("ContactPerson"))
		} catch (e: Exception) {
			Log.logError(e)
		}

		widgetAddress.setOnSelectedListener(onSomeReqChanged)
		widgetOfficialAddress.setOnSelectedListener(onSomeReqChanged)
		widgetPhone.setOnSelectedListener(onSomeReqChanged)
		widgetEMail.setOnSelectedListener(onSomeReqChanged)
		widgetContactPerson.setOnSelectedListener(onSomeReqChanged)

		val widgetAccountNumber = findViewById<OutlinedTextWidget>(R.id.widgetAccountNumber)
		val widgetBankName = findViewById<OutlinedTextWidget>(R.id.widgetBankName)
		val widgetBankTown = findViewById<OutlinedTextWidget>(R.id.widgetBankTown)
		val widgetBIK = findViewById<OutlinedTextWidget>(R.id.widgetBIK)
		val widgetCorrAccountNumber = findViewById<OutlinedTextWidget>(R.id.widgetCorrAccountNumber)

		try {
			widgetAccountNumber!!.Bind(Doc, NewClientDocument::class.java.getField("AccountNumber"))
			widgetBankName!!.Bind(Doc, NewClientDocument::class.java.getField("BankName"))
			widgetBankTown!!.Bind(Doc, NewClientDocument::class.java.getField("BankTown"))
			widgetBIK!!.Bind(Doc, NewClientDocument::class.java.getField("BIK"))
			widgetCorrAccountNumber!!.Bind(Doc, NewClientDocument::class.java.getField("CorrAccountNumber"))
		} catch (e: Exception) {
			Log.logError(e)
		}

		widgetAccountNumber.setOnSelectedListener(onSomeReqChanged)
		widgetBankName.setOnSelectedListener(onSomeReqChanged)
		widgetBankTown.setOnSelectedListener(onSomeReqChanged)
		widgetBIK.setOnSelectedListener(onSomeReqChanged)
		widgetCorrAccountNumber.setOnSelectedListener(onSomeReqChanged)

		val requisitesWidget = findViewById<RequisitesWidget>(R.id.viewReq)
		// linkedObject is assigned outside the try block, so it stays set even when createWidgets
		// or set throws.
		requisitesWidget.linkedObject = Doc
		try {
			requisitesWidget.setter= { value -> Doc.Requisites=value as String }
			requisitesWidget.createWidgets()
			requisitesWidget.set(Doc.Requisites)
		} catch (e: Exception) {
			Log.logError(e)
		}

		requisitesWidget.setOnSelectedListener(onSomeReqChanged)

		val widgetPhotos = findViewById<CarouselPhotosWidget>(R.id.viewPhotos)
		// The photo carousel gets the whole document rather than a single field.
		widgetPhotos.set(Doc)
		widgetPhotos.setOnSelectedListener(onSomeReqChanged)
	}

	@Throws(MessageException::class)
	override fun trySaveDoc(postings: ArrayList<Warning>) {
		// Base class checks run first; if they throw, the requisite check below is never reached.
		super.trySaveDoc(postings)

		val requisitesWidget = findViewById<RequisitesWidget>(R.id.viewReq)
		// checkRequiredFields returns null when every required requisite is filled; otherwise the
		// returned value is formatted into msgFieldEmpty and raised as a MessageException.
		val requisite = requisitesWidget.checkRequiredFields()
		if (requisite != null) {
			throw MessageException(String.format(getString(R.string.msgFieldEmpty), requisite))
		}
	}

	/**
	 * Обновление вида окна
	 */
	override fun updateTitle() {
		super.updateTitle()

		// Editable() is evaluated once, and the same flag is applied to every input widget and the
		// requisites view.
		val editable = Doc.Editable()
		findViewById<View>(R.id.widgetDescr).isEnabled=editable
		findViewById<View>(R.id.widgetOfficialName).isEnabled=editable
		findViewById<View>(R.id.widgetIsBuyer).isEnabled=editable
		findViewById<View>(R.id.widgetIsSeller).isEnabled=editable
		findViewById<View>(R.id.widgetIsOrganization).isEnabled=editable
		findViewById<View>(R.id.widgetINN).isEnabled=editable
		findViewById<View>(R.id.widgetKPP).isEnabled=editable
		findViewById<View>(R.id.widgetOKPO).isEnabled=editable
		findViewById<View>(R.id.widgetComment).isEnabled=editable
		findViewById<View>(R.id.widgetAddress).isEnabled=editable
		findViewById<View>(R.id.widgetOfficialAddress).isEnabled=editable
		findViewById<View>(R.id.widgetPhone).isEnabled=editable
		findViewById<View>(R.id.widgetEMail).isEnabled=editable
		findViewById<View>(R.id.widgetContactPerson).isEnabled=editable

		findViewById<View>(R.id.widgetAccountNumber).isEnabled=editable
		findViewById<View>(R.id.widgetBankName).isEnabled=editable
		findViewById<View>(R.id.widgetBankTown).isEnabled=editable
		findViewById<View>(R.id.widgetBIK).isEnabled=editable
		findViewById<View>(R.id.widgetCorrAccountNumber).isEnabled = editable

		findViewById<View>(R.id.viewReq).isEnabled=editable

		// Invalidating the menu makes onPrepareOptionsMenu run again, so the menu follows the
		// current document state.
		invalidateOptionsMenu()
	}

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
			// Menu items call the button click handlers directly, passing null as the view.
			R.id.menuBackgroundSend -> {
				onBackgroundSendClick.onClick(null)
				return true
			}
            R.id.menuSend -> {
				onSendClick.onClick(null)
				return true
            }
			else -> {}
        }

        return super.onOptionsItemSelected(item)
    }

	override fun onPrepareOptionsMenu(menu: Menu): Boolean {
		val editable = Doc.Editable()
		// The two items use separate conditions: with an editable document already sent, only
		// background send is visible; with a read-only document not yet sent, only send is
		// visible.
		menu.findItem(R.id.menuBackgroundSend).isVisible = editable
		menu.findItem(R.id.menuSend).isVisible = !Doc.Sent
		return super.onPrepareOptionsMenu(menu)
	}
}
