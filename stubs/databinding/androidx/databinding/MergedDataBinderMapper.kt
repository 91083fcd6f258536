// Stand-in for androidx.databinding.MergedDataBinderMapper (androidx.databinding:databinding-runtime),
// which no registry serves: asks the mappers of the app and of its libraries in turn. A mapper
// named by package is loaded by class name (<package>.DataBinderMapperImpl) on first need.
package androidx.databinding

import android.util.Log
import android.view.View
import java.util.concurrent.CopyOnWriteArrayList

open class MergedDataBinderMapper : DataBinderMapper() {

    private val existingMappers = HashSet<Class<out DataBinderMapper>>()
    private val mappers = CopyOnWriteArrayList<DataBinderMapper>()
    private val pendingMapperNames = CopyOnWriteArrayList<String>()

    /** Adds the mapper and, once each, the mappers it depends on. */
    fun addMapper(mapper: DataBinderMapper) {
        val added = synchronized(existingMappers) { existingMappers.add(mapper.javaClass) }
        if (added) {
            mappers.add(mapper)
            mapper.collectDependencies().forEach { addMapper(it) }
        }
    }

    /** Names the package of a mapper to load when a layout is not found among the others. */
    protected fun addMapper(mapperPackage: String) {
        pendingMapperNames.add("$mapperPackage.DataBinderMapperImpl")
    }

    override fun getDataBinder(bindingComponent: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? {
        do {
            for (mapper in mappers) {
                mapper.getDataBinder(bindingComponent, view, layoutId)?.let { return it }
            }
        } while (loadPendingMappers())
        return null
    }

    override fun getDataBinder(bindingComponent: DataBindingComponent?, views: Array<View>, layoutId: Int): ViewDataBinding? {
        do {
            for (mapper in mappers) {
                mapper.getDataBinder(bindingComponent, views, layoutId)?.let { return it }
            }
        } while (loadPendingMappers())
        return null
    }

    /** True when at least one named mapper was loaded, so the lookup is worth another round. */
    private fun loadPendingMappers(): Boolean {
        var loaded = false
        for (name in pendingMapperNames) {
            pendingMapperNames.remove(name)
            try {
                val mapperClass = Class.forName(name)
                if (DataBinderMapper::class.java.isAssignableFrom(mapperClass)) {
                    addMapper(mapperClass.getDeclaredConstructor().newInstance() as DataBinderMapper)
                    loaded = true
                }
            } catch (e: ReflectiveOperationException) {
                Log.e(TAG, "unable to load data binder mapper $name", e)
            }
        }
        return loaded
    }

    private companion object {
        const val TAG = "MergedDataBinderMapper"
    }
}
