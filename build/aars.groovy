// Puts each AAR's classes on the class paths and links the app's resources with every AAR's in one aapt run.
// Runs in Maven's generate-sources phase (gmavenplus); the AARs were copied to target/aars by the dependency plugin.
def target = new File(project.build.directory)
ant.project.buildListeners.each { it.messageOutputLevel = 1 }   // warnings only

// Kotlin compiles src/main/java less the files that build/left-out.txt lists (README: what is left out and why)
def leftOut = new File(project.basedir, 'build/left-out.txt').readLines()*.replaceAll(/#.*/, '')*.trim().findAll { it } as Set
def sources = new File(target, 'kotlin-sources')
ant.delete(dir: sources)
ant.copy(todir: sources) {
    fileset(dir: new File(project.basedir, 'src/main/java')) { leftOut.each { exclude(name: it) } }
}
def mainAars = new File(target, 'aars/main').list() as Set
def packages = []
def resDirs = []
new File(target, 'aars/all').listFiles().sort { it.name }.each { aar ->
    def name = aar.name - ~/\.aar$/
    def dir = new File(target, "aar/$name")
    if (!dir.exists()) {
        ant.unzip(src: aar, dest: dir)
        // aapt 1 reads neither aapt2's <id name="x"/> nor API 31's android:lStar
        if (new File(dir, 'res').exists()) new File(dir, 'res').eachFileRecurse { f ->
            if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values')) {
                def text = f.text
                def fixed = text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item name="$1" type="id"/>')
                        .replaceAll(/<attr name="android:lStar"\s*\/>/, '')
                if (fixed != text) f.text = fixed
            }
        }
    }
    def classes = new File(target, mainAars.contains(aar.name) ? 'classes' : 'test-classes')
    def jars = [new File(dir, 'classes.jar')] + (new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') } ?: [])
    jars.findAll { it.exists() }.eachWithIndex { jar, i ->
        ant.unzip(src: jar, dest: classes, overwrite: false) {
            patternset { exclude(name: 'META-INF/*.kotlin_module') }
        }
        // libraries may share a module file name: keep each under its own
        ant.unzip(src: jar, dest: new File(classes, 'META-INF')) {
            patternset { include(name: 'META-INF/*.kotlin_module') }
            mapper(type: 'glob', from: 'META-INF/*.kotlin_module', to: "${name}-${i}-*.kotlin_module")
        }
    }
    def manifest = new File(dir, 'AndroidManifest.xml')
    if (manifest.exists()) {
        def m = manifest.text =~ /package="([^"]+)"/
        def pkg = m.find() ? m.group(1) : null
        if (pkg && !packages.contains(pkg)) packages << pkg
    }
    def res = new File(dir, 'res')
    if (res.exists() && res.list().length > 0) resDirs << res
}

// The app's R and the library R classes that the first commit holds are committed: aapt's copies are dropped.
def committed = ['com.ixvebex.collections', 'coil3.core']
def gen = new File(target, 'generated-sources/aapt')
gen.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-J', gen.path, '-M', "${project.basedir}/src/main/AndroidManifest.xml",
           '-I', project.properties['framework.res'], '-S', "${project.basedir}/src/main/res"]
resDirs.each { cmd += ['-S', it.path] }
cmd += ['--extra-packages', (packages - committed).join(':'), '-F', new File(target, 'resources.ap_').path]
def proc = cmd.execute()
proc.consumeProcessOutput(System.out, System.err)
if (proc.waitFor() != 0) throw new RuntimeException('aapt failed')
committed.each { new File(gen, it.replace('.', '/') + '/R.java').delete() }
