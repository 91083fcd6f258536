// Stands in for the androidx.databinding.DataBinderMapperImpl that the data binding compiler
// generates for the app: the merged mapper that DataBindingUtil asks, holding the app module's
// mapper (com.veldetro.myq.veldetro.DataBinderMapperImpl, named by package so that this runtime
// builds without the app's layouts).
package androidx.databinding

internal class DataBinderMapperImpl : MergedDataBinderMapper() {
    init {
        addMapper("com.veldetro.myq.veldetro")
    }
}
