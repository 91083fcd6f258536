// Stand-in for androidx.databinding.DataBindingComponent (androidx.databinding:databinding-runtime),
// which no registry serves. The data binding compiler generates it with one getter per instance
// binding adapter; this app binds through static adapters only, so it has none.
package androidx.databinding

interface DataBindingComponent
