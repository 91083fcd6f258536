package myq.sdk.res

/**
 * Holds the resource ids supplied through [install]; each nested object forwards to the matching set.
 */
class SdkResources {
    /**
     * Every method passes the call straight to the Strings set captured in delegate. The Int
     * returned is whatever that set returns, with no caching, mapping or range check in between.
     */
    object SdkStrings : Strings {
        /**
         * The delegate is read once, when this object is first touched, and then kept. If install
         * has not run by then, reading the unset lateinit field throws
         * UninitializedPropertyAccessException. That failure happens inside the object's static
         * initialization, so the JVM marks the class as failed. Every later access then throws
         * too, even after install has run.
         */
        private val delegate: Strings = sdkStrings

        override fun stringA(): Int = delegate.stringA()
        override fun stringA0(): Int = delegate.stringA0()
        override fun stringB(): Int = delegate.stringB()
        override fun stringB0(): Int = delegate.stringB0()
        override fun stringC(): Int = delegate.stringC()
        override fun stringC0(): Int = delegate.stringC0()
        override fun stringD(): Int = delegate.stringD()
        override fun stringD0(): Int = delegate.stringD0()
        override fun stringE(): Int = delegate.stringE()
        override fun stringE0(): Int = delegate.stringE0()
        override fun stringF(): Int = delegate.stringF()
        override fun stringF0(): Int = delegate.stringF0()
        override fun stringG(): Int = delegate.stringG()
        override fun stringG0(): Int = delegate.stringG0()
        override fun stringH(): Int = delegate.stringH()
        override fun stringH0(): Int = delegate.stringH0()
        override fun stringI(): Int = delegate.stringI()
        override fun stringI0(): Int = delegate.stringI0()
        override fun stringJ(): Int = delegate.stringJ()
        override fun stringJ0(): Int = delegate.stringJ0()
        override fun stringK(): Int = delegate.stringK()
        override fun stringK0(): Int = delegate.stringK0()
        override fun stringL(): Int = delegate.stringL()
        override fun stringL0(): Int = delegate.stringL0()
        override fun stringM(): Int = delegate.stringM()
        override fun stringM0(): Int = delegate.stringM0()
        override fun stringN(): Int = delegate.stringN()
        override fun stringN0(): Int = delegate.stringN0()
        override fun stringO(): Int = delegate.stringO()
        override fun stringO0(): Int = delegate.stringO0()
        override fun stringP(): Int = delegate.stringP()
        override fun stringP0(): Int = delegate.stringP0()
        override fun stringQ(): Int = delegate.stringQ()
        override fun stringQ0(): Int = delegate.stringQ0()
        override fun stringR(): Int = delegate.stringR()
        override fun stringR0(): Int = delegate.stringR0()
        override fun stringS(): Int = delegate.stringS()
        override fun stringS0(): Int = delegate.stringS0()
        override fun stringT(): Int = delegate.stringT()
        override fun stringT0(): Int = delegate.stringT0()
        override fun stringU(): Int = delegate.stringU()
        override fun stringU0(): Int = delegate.stringU0()
        override fun stringV(): Int = delegate.stringV()
        override fun stringV0(): Int = delegate.stringV0()
        override fun stringW(): Int = delegate.stringW()
        override fun stringW0(): Int = delegate.stringW0()
        override fun stringX(): Int = delegate.stringX()
        override fun stringX0(): Int = delegate.stringX0()
        override fun stringY(): Int = delegate.stringY()
        override fun stringY0(): Int = delegate.stringY0()
        override fun stringZ(): Int = delegate.stringZ()
        override fun stringZ0(): Int = delegate.stringZ0()
        override fun stringLowerA(): Int = delegate.stringLowerA()
        override fun stringLowerA0(): Int = delegate.stringLowerA0()
        override fun stringLowerA1(): Int = delegate.stringLowerA1()
        override fun stringLowerB(): Int = delegate.stringLowerB()
        override fun stringLowerB0(): Int = delegate.stringLowerB0()
        override fun stringLowerB1(): Int = delegate.stringLowerB1()
        override fun stringLowerC(): Int = delegate.stringLowerC()
        override fun stringLowerC0(): Int = delegate.stringLowerC0()
        override fun stringLowerC1(): Int = delegate.stringLowerC1()
        override fun stringLowerD(): Int = delegate.stringLowerD()
        override fun stringLowerD0(): Int = delegate.stringLowerD0()
        override fun stringLowerD1(): Int = delegate.stringLowerD1()
        override fun stringLowerE(): Int = delegate.stringLowerE()
        override fun stringLowerE0(): Int = delegate.stringLowerE0()
        override fun stringLowerE1(): Int = delegate.stringLowerE1()
        override fun stringLowerF(): Int = delegate.stringLowerF()
        override fun stringLowerF0(): Int = delegate.stringLowerF0()
        override fun stringLowerF1(): Int = delegate.stringLowerF1()
        override fun stringLowerG(): Int = delegate.stringLowerG()
        override fun stringLowerG0(): Int = delegate.stringLowerG0()
        override fun stringLowerG1(): Int = delegate.stringLowerG1()
        override fun stringLowerH(): Int = delegate.stringLowerH()
        override fun stringLowerH0(): Int = delegate.stringLowerH0()
        override fun stringLowerH1(): Int = delegate.stringLowerH1()
        override fun stringLowerI(): Int = delegate.stringLowerI()
        override fun stringLowerI0(): Int = delegate.stringLowerI0()
        override fun stringLowerI1(): Int = delegate.stringLowerI1()
        override fun stringLowerJ(): Int = delegate.stringLowerJ()
        override fun stringLowerJ0(): Int = delegate.stringLowerJ0()
        override fun stringLowerJ1(): Int = delegate.stringLowerJ1()
        override fun stringLowerK(): Int = delegate.stringLowerK()
        override fun stringLowerK0(): Int = delegate.stringLowerK0()
        override fun stringLowerK1(): Int = delegate.stringLowerK1()
        override fun stringLowerL(): Int = delegate.stringLowerL()
        override fun stringLowerL0(): Int = delegate.stringLowerL0()
        override fun stringLowerL1(): Int = delegate.stringLowerL1()
        override fun stringLowerM(): Int = delegate.stringLowerM()
        override fun stringLowerM0(): Int = delegate.stringLowerM0()
        override fun stringLowerM1(): Int = delegate.stringLowerM1()
        override fun stringLowerN(): Int = delegate.stringLowerN()
        override fun stringLowerN0(): Int = delegate.stringLowerN0()
        override fun stringLowerN1(): Int = delegate.stringLowerN1()
        override fun stringLowerO(): Int = delegate.stringLowerO()
        override fun stringLowerO0(): Int = delegate.stringLowerO0()
        override fun stringLowerO1(): Int = delegate.stringLowerO1()
        override fun stringLowerP(): Int = delegate.stringLowerP()
        override fun stringLowerP0(): Int = delegate.stringLowerP0()
        override fun stringLowerQ(): Int = delegate.stringLowerQ()
        override fun stringLowerQ0(): Int = delegate.stringLowerQ0()
        override fun stringLowerR(): Int = delegate.stringLowerR()
        override fun stringLowerR0(): Int = delegate.stringLowerR0()
        override fun stringLowerS(): Int = delegate.stringLowerS()
        override fun stringLowerS0(): Int = delegate.stringLowerS0()
        override fun stringLowerT(): Int = delegate.stringLowerT()
        override fun stringLowerT0(): Int = delegate.stringLowerT0()
        override fun stringLowerU(): Int = delegate.stringLowerU()
        override fun stringLowerU0(): Int = delegate.stringLowerU0()
        override fun stringLowerV(): Int = delegate.stringLowerV()
        override fun stringLowerV0(): Int = delegate.stringLowerV0()
        override fun stringLowerW(): Int = delegate.stringLowerW()
        override fun stringLowerW0(): Int = delegate.stringLowerW0()
        override fun stringLowerX(): Int = delegate.stringLowerX()
        override fun stringLowerX0(): Int = delegate.stringLowerX0()
        override fun stringLowerY(): Int = delegate.stringLowerY()
        override fun stringLowerY0(): Int = delegate.stringLowerY0()
        override fun stringLowerZ(): Int = delegate.stringLowerZ()
        override fun stringLowerZ0(): Int = delegate.stringLowerZ0()
    }

    /**
     * Forwards each layout lookup unchanged to the captured Layouts set.
     */
    object SdkLayouts : Layouts {
        /**
         * Captured on first use of SdkLayouts, so install must have run before any layout lookup.
         * A later install does not change it.
         */
        private val delegate: Layouts = sdkLayouts

        override fun layoutA(): Int = delegate.layoutA()
        override fun layoutB(): Int = delegate.layoutB()
        override fun layoutC(): Int = delegate.layoutC()
        override fun layoutD(): Int = delegate.layoutD()
        override fun layoutE(): Int = delegate.layoutE()
        override fun layoutF(): Int = delegate.layoutF()
    }

    /**
     * Forwards each id lookup unchanged to the captured Ids set.
     */
    object SdkIds : Ids {
        /**
         * Captured on first use of SdkIds from the field install fills from res.id. Touching this
         * object before install leaves it unusable, as with SdkStrings.
         */
        private val delegate: Ids = sdkIds

        override fun idA(): Int = delegate.idA()
        override fun idB(): Int = delegate.idB()
        override fun idC(): Int = delegate.idC()
        override fun idD(): Int = delegate.idD()
        override fun idE(): Int = delegate.idE()
        override fun idF(): Int = delegate.idF()
        override fun idG(): Int = delegate.idG()
        override fun idH(): Int = delegate.idH()
        override fun idI(): Int = delegate.idI()
        override fun idJ(): Int = delegate.idJ()
        override fun idK(): Int = delegate.idK()
    }

    /**
     * Forwards each style lookup unchanged to the captured Styles set.
     */
    object SdkStyles : Styles {
        /**
         * Captured on first use of SdkStyles. Same precondition: install must have run first.
         */
        private val delegate: Styles = sdkStyles

        override fun styleA(): Int = delegate.styleA()
        override fun styleB(): Int = delegate.styleB()
        override fun styleC(): Int = delegate.styleC()
    }

    /**
     * Forwards each drawable lookup unchanged to the captured Drawables set.
     */
    object SdkDrawables : Drawables {
        /**
         * Captured on first use of SdkDrawables. A read before install fails and keeps failing.
         */
        private val delegate: Drawables = sdkDrawables

        override fun drawableA(): Int = delegate.drawableA()
        override fun drawableA0(): Int = delegate.drawableA0()
        override fun drawableB(): Int = delegate.drawableB()
        override fun drawableB0(): Int = delegate.drawableB0()
        override fun drawableC(): Int = delegate.drawableC()
        override fun drawableC0(): Int = delegate.drawableC0()
        override fun drawableD(): Int = delegate.drawableD()
        override fun drawableD0(): Int = delegate.drawableD0()
        override fun drawableE(): Int = delegate.drawableE()
        override fun drawableE0(): Int = delegate.drawableE0()
        override fun drawableF(): Int = delegate.drawableF()
        override fun drawableF0(): Int = delegate.drawableF0()
        override fun drawableG(): Int = delegate.drawableG()
        override fun drawableG0(): Int = delegate.drawableG0()
        override fun drawableH(): Int = delegate.drawableH()
        override fun drawableH0(): Int = delegate.drawableH0()
        override fun drawableI(): Int = delegate.drawableI()
        override fun drawableI0(): Int = delegate.drawableI0()
        override fun drawableJ(): Int = delegate.drawableJ()
        override fun drawableJ0(): Int = delegate.drawableJ0()
        override fun drawableK(): Int = delegate.drawableK()
        override fun drawableK0(): Int = delegate.drawableK0()
        override fun drawableL(): Int = delegate.drawableL()
        override fun drawableL0(): Int = delegate.drawableL0()
        override fun drawableM(): Int = delegate.drawableM()
        override fun drawableN(): Int = delegate.drawableN()
        override fun drawableO(): Int = delegate.drawableO()
        override fun drawableP(): Int = delegate.drawableP()
        override fun drawableQ(): Int = delegate.drawableQ()
        override fun drawableR(): Int = delegate.drawableR()
        override fun drawableS(): Int = delegate.drawableS()
        override fun drawableT(): Int = delegate.drawableT()
        override fun drawableU(): Int = delegate.drawableU()
        override fun drawableV(): Int = delegate.drawableV()
        override fun drawableW(): Int = delegate.drawableW()
        override fun drawableX(): Int = delegate.drawableX()
        override fun drawableY(): Int = delegate.drawableY()
        override fun drawableZ(): Int = delegate.drawableZ()
        override fun drawableLowerA(): Int = delegate.drawableLowerA()
        override fun drawableLowerA0(): Int = delegate.drawableLowerA0()
        override fun drawableLowerB(): Int = delegate.drawableLowerB()
        override fun drawableLowerB0(): Int = delegate.drawableLowerB0()
        override fun drawableLowerC(): Int = delegate.drawableLowerC()
        override fun drawableLowerC0(): Int = delegate.drawableLowerC0()
        override fun drawableLowerD(): Int = delegate.drawableLowerD()
        override fun drawableLowerD0(): Int = delegate.drawableLowerD0()
        override fun drawableLowerE(): Int = delegate.drawableLowerE()
        override fun drawableLowerE0(): Int = delegate.drawableLowerE0()
        override fun drawableLowerF(): Int = delegate.drawableLowerF()
        override fun drawableLowerF0(): Int = delegate.drawableLowerF0()
        override fun drawableLowerG(): Int = delegate.drawableLowerG()
        override fun drawableLowerG0(): Int = delegate.drawableLowerG0()
        override fun drawableLowerH(): Int = delegate.drawableLowerH()
        override fun drawableLowerH0(): Int = delegate.drawableLowerH0()
        override fun drawableLowerI(): Int = delegate.drawableLowerI()
        override fun drawableLowerI0(): Int = delegate.drawableLowerI0()
        override fun drawableLowerJ(): Int = delegate.drawableLowerJ()
        override fun drawableLowerJ0(): Int = delegate.drawableLowerJ0()
        override fun drawableLowerK(): Int = delegate.drawableLowerK()
        override fun drawableLowerK0(): Int = delegate.drawableLowerK0()
        override fun drawableLowerL(): Int = delegate.drawableLowerL()
        override fun drawableLowerL0(): Int = delegate.drawableLowerL0()
        override fun drawableLowerM(): Int = delegate.drawableLowerM()
        override fun drawableLowerM0(): Int = delegate.drawableLowerM0()
        override fun drawableLowerN(): Int = delegate.drawableLowerN()
        override fun drawableLowerN0(): Int = delegate.drawableLowerN0()
        override fun drawableLowerO(): Int = delegate.drawableLowerO()
        override fun drawableLowerO0(): Int = delegate.drawableLowerO0()
        override fun drawableLowerP(): Int = delegate.drawableLowerP()
        override fun drawableLowerP0(): Int = delegate.drawableLowerP0()
        override fun drawableLowerQ(): Int = delegate.drawableLowerQ()
        override fun drawableLowerQ0(): Int = delegate.drawableLowerQ0()
        override fun drawableLowerR(): Int = delegate.drawableLowerR()
        override fun drawableLowerR0(): Int = delegate.drawableLowerR0()
        override fun drawableLowerS(): Int = delegate.drawableLowerS()
        override fun drawableLowerS0(): Int = delegate.drawableLowerS0()
        override fun drawableLowerT(): Int = delegate.drawableLowerT()
        override fun drawableLowerT0(): Int = delegate.drawableLowerT0()
        override fun drawableLowerU(): Int = delegate.drawableLowerU()
        override fun drawableLowerU0(): Int = delegate.drawableLowerU0()
        override fun drawableLowerV(): Int = delegate.drawableLowerV()
        override fun drawableLowerV0(): Int = delegate.drawableLowerV0()
        override fun drawableLowerW(): Int = delegate.drawableLowerW()
        override fun drawableLowerW0(): Int = delegate.drawableLowerW0()
        override fun drawableLowerX(): Int = delegate.drawableLowerX()
        override fun drawableLowerX0(): Int = delegate.drawableLowerX0()
        override fun drawableLowerY(): Int = delegate.drawableLowerY()
        override fun drawableLowerY0(): Int = delegate.drawableLowerY0()
        override fun drawableLowerZ(): Int = delegate.drawableLowerZ()
        override fun drawableLowerZ0(): Int = delegate.drawableLowerZ0()
    }

    /**
     * Forwards each color lookup unchanged to the captured Colors set.
     */
    object SdkColors : Colors {
        /**
         * Captured on first use of SdkColors. Install must precede it.
         */
        private val delegate: Colors = sdkColors

        override fun colorA(): Int = delegate.colorA()
        override fun colorB(): Int = delegate.colorB()
    }

    /**
     * Forwards the dimen lookup unchanged to the captured Dimens set.
     */
    object SdkDimens : Dimens {
        /**
         * Captured on first use of SdkDimens. Install must precede it.
         */
        private val delegate: Dimens = sdkDimens

        override fun dimenA(): Int = delegate.dimenA()
    }

    /**
     * Forwards the xml lookup unchanged to the captured Xmls set.
     */
    object SdkXmls : Xmls {
        /**
         * Captured on first use of SdkXmls. Install must precede it.
         */
        private val delegate: Xmls = sdkXmls

        override fun xmlA(): Int = delegate.xmlA()
    }

    /**
     * These fields are private, and only the nested objects read them, each through its own
     * delegate initializer.
     */
    companion object {
        /**
         * Written only by install. Being lateinit, a read before install throws instead of
         * yielding a default. Being non-null, it can never hold null once set.
         */
        private lateinit var sdkStrings: Strings
        private lateinit var sdkLayouts: Layouts
        private lateinit var sdkIds: Ids
        private lateinit var sdkStyles: Styles
        private lateinit var sdkDrawables: Drawables
        private lateinit var sdkColors: Colors
        private lateinit var sdkDimens: Dimens
        private lateinit var sdkXmls: Xmls

        /**
         * Must run before any nested object is first used, because each object copies its set on
         * first use. Calling it again overwrites the companion fields, but only objects not yet
         * touched will pick up the new sets. Objects already touched keep forwarding to the sets
         * they captured earlier.
         */
        fun install(res: ResourceEntry) {
            // The eight fields are assigned one after another with no check between them. Each
            // nested object depends only on its own field, so the order of these assignments does
            // not matter.
            sdkStrings = res.strings
            sdkLayouts = res.layouts
            // Unlike the other seven properties, the ids set is read from res.id.
            sdkIds = res.id
            sdkStyles = res.styles
            sdkDrawables = res.drawables
            sdkColors = res.colors
            sdkDimens = res.dimens
            sdkXmls = res.xmls
        }
    }
}
