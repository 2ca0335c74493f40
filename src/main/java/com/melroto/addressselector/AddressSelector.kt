/*
 * A three-tab address picker for province, city and area, where one RecyclerView list is refilled
 * with the items of whichever level is active. Picking an item stores its code and name and clears
 * any deeper choice. It then asks the SelectorCallback for the next level's items and slides
 * view_addressSelector under the active tab. The items come back through the handlers that
 * initData installs on a ResultDataListener, which both fill the adapter and cache the list.
 * initData must run before any click because dataSource is lateinit, and setAddress can preload a
 * choice that onMeasure then reflects once widths are known.
 */
package com.melroto.addressselector

import android.animation.ObjectAnimator
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import kotlinx.android.synthetic.main.layout_address_selector.view.*

class AddressSelector : LinearLayout {

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private val adapter by lazy {
        AddressSelectorAdapter()
    }

    // Assigned only in initData; a tab or item click before that throws
    // UninitializedPropertyAccessException.
    private lateinit var dataSource: SelectorCallback
    // Width of one tab column, taken from the indicator's measured width; it stays 0 until the
    // first measure pass and is the step size used by setIndex.
    private var columnWidth = 0
    // 3 lets the user pick down to the area level; any other value stops at the city level
    var mode = 3
    private val provinceLevel = 1
    private val cityLevel = 2
    private val areaLevel = 3
    // Decides which branch an item click takes and which tab the indicator sits under.
    private var currentLevel = provinceLevel

    // An empty code or name means that level is not chosen; the tab click guards and onMeasure
    // test exactly this.
    private var provinceCode = ""
    private var provinceName = ""
    private var cityCode = ""
    private var cityName = ""
    private var areaCode = ""
    private var areaName = ""

    // Caches filled by the listener handlers; a tab click re-requests its level while its cache is
    // empty instead of showing it.
    private var provinceList = listOf<AddressItem>()
    private var cityList = listOf<AddressItem>()
    private var areaList = listOf<AddressItem>()

    // Called with all six values on a final pick; in city-only mode the area values are whatever
    // is currently held, empty after resetToProvince has run.
    var resultAddressData: (proCode: String, proName: String, cityCode: String, cityName: String, areaCode: String, areaName: String) -> Unit =
        { _, _, _, _, _, _ -> }

    private fun setIndex(index: Int) {
        // Level 1 maps to offset 0. With columnWidth 200, level 3 gives toX = 400, putting the
        // indicator under the third tab.
        val toX = (index - 1) * columnWidth
        // Animates from the current translation, so a jump that interrupts a running move
        // continues from where the indicator is.
        val objectAnimator =
            ObjectAnimator.ofFloat(view_addressSelector, "translationX", view_addressSelector.translationX, toX.toFloat())


        objectAnimator.duration = 300
        objectAnimator.start()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Runs only while columnWidth is 0, normally once; before that setIndex would compute
        // offset 0 for every level.
        if (columnWidth == 0) {
            columnWidth = view_addressSelector.measuredWidth
            // Both branches make the same call: an address preloaded by setAddress has its
            // indicator moved to the level setAddress chose.
            when {
                areaName.isNotEmpty() -> {
                    setIndex(currentLevel)
                }
                cityName.isNotEmpty() -> {
                    setIndex(currentLevel)
                }
            }
        }
    }

    private fun resetAll() {
        // Fresh state: only the province tab shows the prompt and is selected, and the deeper tabs
        // are hidden.
        tv_addressSelector_province.text = "请选择"
        tv_addressSelector_province.isSelected = true
        tv_addressSelector_city.text = null
        tv_addressSelector_city.visibility = View.INVISIBLE
        tv_addressSelector_area.text = null
        tv_addressSelector_area.visibility = View.INVISIBLE
    }

    // After a province pick, drops any city and area choice so a result can never mix cities of a
    // different province.
    private fun resetToProvince() {
        tv_addressSelector_province.text = provinceName
        tv_addressSelector_province.isSelected = false
        cityName = ""
        cityCode = ""
        tv_addressSelector_city.text = "请选择"
        tv_addressSelector_city.visibility = View.VISIBLE
        tv_addressSelector_city.isSelected = true
        areaName = ""
        areaCode = ""
        tv_addressSelector_area.text = null
        tv_addressSelector_area.visibility = View.INVISIBLE
    }

    private fun initView() {
        View.inflate(context, R.layout.layout_address_selector, this)

        rv_addressSelector.layoutManager = LinearLayoutManager(context)
        rv_addressSelector.adapter = adapter

        adapter.onItemClick = {
            when {
                currentLevel == provinceLevel -> {
                    provinceName = it.name
                    provinceCode = it.code
                    // Advancing before the request means a later tap lands in the city branch.
                    currentLevel = cityLevel
                    resetToProvince()
                    dataSource.onProvinceSelected(provinceCode)
                    setIndex(currentLevel)
                }
                currentLevel == cityLevel -> {
                    cityName = it.name
                    cityCode = it.code
                    // Only mode 3 continues to areas; otherwise the city pick is final,
                    // currentLevel stays at cityLevel and the indicator stays under the city tab.
                    if (mode == 3) {
                        currentLevel = areaLevel
                        dataSource.onCitySelected(cityCode)
                        restoreCityView()
                    } else {
                        tv_addressSelector_city.text = cityName
                        tv_addressSelector_city.isSelected = false
                        tv_addressSelector_city.visibility = View.VISIBLE
                        resultAddressData(provinceCode, provinceName, cityCode, cityName, areaCode, areaName)
                    }
                    setIndex(currentLevel)
                }
                currentLevel == areaLevel -> {
                    areaName = it.name
                    areaCode = it.code
                    tv_addressSelector_area.text = areaName
                    tv_addressSelector_area.isSelected = false
                    // currentLevel stays areaLevel, so another tap just replaces the area and
                    // reports again.
                    resultAddressData(provinceCode, provinceName, cityCode, cityName, areaCode, areaName)
                    setIndex(currentLevel)
                }
            }
        }

        // Tab taps jump straight to that level, showing its cached list or requesting it when none
        // is cached yet.
        tv_addressSelector_province.setOnClickListener {
            currentLevel = provinceLevel
            adapter.setSelectedName(provinceName)
            if (provinceList.isEmpty()) {
                dataSource.onProvinceListRequested()
            } else {
                adapter.setItems(provinceList)
                adapter.notifyDataSetChanged()
            }
            setIndex(currentLevel)
        }

        tv_addressSelector_city.setOnClickListener {
            currentLevel = cityLevel
            adapter.setSelectedName(cityName)
            when {
                // Without a province there is nothing to request, so only a toast is shown; the
                // indicator still moves to the city tab.
                provinceCode.isEmpty() -> Toast.makeText(context, "请选择省", Toast.LENGTH_SHORT).show()
                // Re-sends the province request so resultCityData can fill the cache.
                cityList.isEmpty() -> dataSource.onProvinceSelected(provinceCode)
                else -> {
                    adapter.setItems(cityList)
                    adapter.notifyDataSetChanged()
                }
            }
            setIndex(currentLevel)
        }

        tv_addressSelector_area.setOnClickListener {
            currentLevel = areaLevel
            adapter.setSelectedName(areaName)
            when {
                // Same guard one level down: no city code means no area request.
                cityCode.isEmpty() -> Toast.makeText(context, "请选择市", Toast.LENGTH_SHORT).show()
                areaList.isEmpty() -> dataSource.onCitySelected(cityCode)
                else -> {
                    adapter.setItems(areaList)
                    adapter.notifyDataSetChanged()
                }
            }
            setIndex(currentLevel)
        }
    }

    // After a city pick in mode 3: city tab shows the chosen name, area choice is cleared and the
    // area tab shows the prompt as the active tab.
    private fun restoreCityView() {
        tv_addressSelector_city.text = cityName
        tv_addressSelector_city.isSelected = false
        tv_addressSelector_city.visibility = View.VISIBLE

        areaName = ""
        areaCode = ""

        tv_addressSelector_area.text = "请选择"
        tv_addressSelector_area.isSelected = true
        tv_addressSelector_area.visibility = View.VISIBLE
    }

    /**
     * 初始化数据源
     */
    fun initData(dataSource: SelectorCallback, listener: ResultDataListener) {
        this.dataSource = dataSource
        // None of the handlers checks currentLevel, so the adapter shows whichever list arrived
        // last.
        listener.resultProvinceData = {
            adapter.setItems(it)
            provinceList = it
            if (provinceName.isEmpty()) {
                // Skipped when a province is already set, so labels preloaded by setAddress
                // survive the first province load.
                resetAll()
            }
        }
        listener.resultCityData = {
            adapter.setItems(it)
            cityList = it

        }
        listener.resultAreaData = {
            adapter.setItems(it)
            areaList = it
        }
        // Loads the list for the current level. Example: setAddress with an empty areaCode sets
        // cityLevel, so a later initData requests cities via onProvinceSelected(provinceCode).
        when (currentLevel) {
            provinceLevel -> dataSource.onProvinceListRequested()
            cityLevel -> dataSource.onProvinceSelected(provinceCode)
            areaLevel -> dataSource.onCitySelected(cityCode)
        }
    }

    /**
     * 设置地址
     * @param proCode 省code
     * @param proName 省Name
     * @param cityCode 市code
     * @param cityName 市名称
     * @param areaCode 区code
     * @param areaName 区名称
     */
    fun setAddress(
        proCode: String,
        proName: String,
        cityCode: String,
        cityName: String,
        areaCode: String,
        areaName: String
    ) {
        this.provinceCode = proCode
        this.provinceName = proName
        this.cityCode = cityCode
        this.cityName = cityName
        tv_addressSelector_province.text = provinceName
        tv_addressSelector_city.text = cityName
        // An empty areaCode means the preloaded address stops at city level; the area tab is
        // hidden and the list will show cities.
        if (areaCode.isEmpty()){
            currentLevel = cityLevel
            adapter.setSelectedName(cityName)
            tv_addressSelector_area.text = null
            tv_addressSelector_area.visibility = View.INVISIBLE
        }else {
            this.areaCode = areaCode
            this.areaName = areaName
            tv_addressSelector_area.text = areaName
            // With an area given, the list opens at the area level, and onMeasure later moves the
            // indicator to the third tab.
            currentLevel = areaLevel
            adapter.setSelectedName(areaName)
        }
    }

    companion object


}
