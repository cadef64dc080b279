// build/aar.groovy - runs inside Maven (gmavenplus:execute, phase generate-sources), with
// `project`, `session` and `log` bound. Maven cannot use AARs: it never puts an .aar on a class
// path, and Android POMs mix <type>aar</type> and type-less references to AAR-only modules and
// pin exact version ranges that Maven's conflict rules reject. So this script:
//  1. resolves the coordinates listed in the properties android.dependencies /
//     android.testDependencies the way Gradle does: the whole graph is collected (POMs only),
//     each groupId:artifactId is one module whatever its type, the highest version wins, and
//     its .aar is taken when its POM says packaging aar, else its .jar;
//  2. unpacks every AAR under target/aar/ and adds its classes.jar (and libs/*.jar) to the
//     project's artifacts, so kotlinc, javac and surefire see them; AARs that Maven itself
//     resolved (e.g. androidx.test:monitor via Robolectric) are swapped for their classes.jar;
//  3. runs aapt over src/main/res + every library's res/ against the API 29 framework-res.apk:
//     R.java for the app and each library package into target/generated-sources/r, and the
//     resource APK (target/aapt/resources.ap_) that Robolectric loads.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.DefaultRepositorySystemSession
import org.eclipse.aether.artifact.DefaultArtifact as AetherArtifact
import org.eclipse.aether.collection.CollectRequest
import org.eclipse.aether.graph.Dependency
import org.eclipse.aether.resolution.ArtifactRequest
import org.apache.maven.artifact.versioning.ComparableVersion

def t0 = System.currentTimeMillis()
def target = new File(project.build.directory)
def aarRoot = new File(target, 'aar')
def repoSystem = session.container.lookup(RepositorySystem)
def repos = project.remoteProjectRepositories
def rsession = session.repositorySession
def ver = { String s -> new ComparableVersion(s) }
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
jarHandler.language = 'java'

def coords = { String prop -> (project.properties[prop] ?: '').split(/\s+/).findAll { it } }

// ---- 1. collect the whole graph without Maven's conflict resolution ----
def rawSession = new DefaultRepositorySystemSession(rsession)
rawSession.dependencyGraphTransformer = null
def best = [:]            // "g:a" -> version string
def compileKeys = [] as Set
def walk = { List<String> roots, String scope ->
    if (!roots) return
    def deps = roots.collect { new Dependency(new AetherArtifact(it.replaceFirst(/^([^:]+:[^:]+):/, '$1:pom:')), 'compile') }
    def root = repoSystem.collectDependencies(rawSession, new CollectRequest(deps, null, repos)).root
    def seen = [] as Set
    def stack = [root]
    while (stack) {
        def n = stack.pop()
        def a = n.artifact
        if (a != null) {
            def gav = "${a.groupId}:${a.artifactId}:${a.version}" as String
            if (!seen.add(gav)) continue
            def ga = "${a.groupId}:${a.artifactId}" as String
            if (!best[ga] || ver(a.version) > ver(best[ga])) best[ga] = a.version
            if (scope == 'compile') compileKeys << ga
        }
        stack.addAll(n.children)
    }
}
def resolve0 = { String g, String a, String ext, String v ->
    repoSystem.resolveArtifact(rsession, new ArtifactRequest(new AetherArtifact(g, a, '', ext, v), repos, null)).artifact.file
}
(coords('android.dependencies') + coords('android.testDependencies')).each { c ->
    def (g, a, v) = c.split(':')
    try { resolve0(g, a, 'pom', v) } catch (e) { throw new RuntimeException("aar.groovy: ${c} is not served (no POM)") }
}
walk(coords('android.dependencies'), 'compile')
walk(coords('android.testDependencies'), 'test')

// ---- helpers ----
def resolve = { String g, String a, String ext, String v ->
    try {
        repoSystem.resolveArtifact(rsession, new ArtifactRequest(new AetherArtifact(g, a, '', ext, v), repos, null)).artifact.file
    } catch (org.eclipse.aether.resolution.ArtifactResolutionException e) { null }
}
def unzip = { File zip, File dest ->
    def zf = new java.util.zip.ZipFile(zip)
    try {
        zf.entries().each { e ->
            def f = new File(dest, e.name)
            if (!f.canonicalPath.startsWith(dest.canonicalPath)) throw new IllegalStateException("bad entry ${e.name}")
            if (e.directory) { f.mkdirs(); return }
            f.parentFile.mkdirs()
            f.withOutputStream { os -> zf.getInputStream(e).withStream { os << it } }
        }
    } finally { zf.close() }
}
// Library res/ is written for aapt2; rewrite what aapt (1) cannot read into res-aapt1/:
// <id name=".."/>, format= on android: attrs, <dimen>30%</dimen>, <macro> (inlined where it is used), @id/ before
// its @+id/, and -v30+ resource dirs.
def fixForAapt1 = { File src, File dest ->
    def xmls = []
    src.eachFileRecurse { if (it.file) xmls << it }
    def macros = [:]
    xmls.findAll { it.parentFile.name.startsWith('values') }.each { f ->
        (f.text =~ /(?s)<macro\s+name="([^"]+)"\s*>(.*?)<\/macro>/).each { m -> macros[m[1]] = m[2].trim() }
    }
    // resources for API 30+ only (e.g. color-v31 using android:lStar) cannot link against
    // the API 29 framework: leave them out (devices/Robolectric then use the default ones)
    xmls = xmls.findAll { f -> def m = f.parentFile.name =~ /-v(\d+)\b/; !(m.find() && (m.group(1) as int) > 29) }
    xmls.each { f ->
        def out = new File(dest, src.toPath().relativize(f.toPath()).toString())
        out.parentFile.mkdirs()
        if (!f.name.endsWith('.xml')) { out.bytes = f.bytes; return }
        def s = f.text
        if (f.parentFile.name.startsWith('values')) {
            s = s.replaceAll(/(?s)\s*<macro\s+name="[^"]+"\s*>.*?<\/macro>/, '')
            s = s.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            s = s.replaceAll(/<id\s+name="([^"]+)"\s*>\s*<\/id>/, '<item type="id" name="$1"/>')
            s = s.replaceAll(/<dimen\s+name="([^"]+)"\s*>\s*([-0-9.]+%p?)\s*<\/dimen>/, '<item name="$1" type="dimen" format="fraction">$2</item>')
            s = s.replaceAll(/<attr\b[^>]*name="android:[^"]+"[^>]*>/) { String tag -> tag.replaceAll(/\s+format="[^"]*"/, '') }
        }
        else s = s.replaceAll(/"@id\//, '"@+id/')   // aapt (1) wants ids created before use
        if (macros) s = s.replaceAll(/@macro\/([A-Za-z0-9_.]+)/) { all, n -> macros[n] ?: all }
        out.text = s
    }
}
def libs = []   // [res:, pkg:] of AARs that carry resources, in dependency order
def unpackAar = { String g, String a, String v, File aar ->
    def dir = new File(aarRoot, "${g}__${a}__${v}")
    def stamp = new File(dir, '.unpacked')
    if (!stamp.exists()) {
        dir.deleteDir(); dir.mkdirs()
        unzip(aar, dir)
        def cj = new File(dir, 'classes.jar')
        if (!cj.exists()) new java.util.jar.JarOutputStream(new FileOutputStream(cj)).close()
        stamp.text = aar.path
    }
    def fixed = new File(dir, 'res-aapt1')
    if (new File(dir, 'res').directory && !new File(dir, '.fixed').exists()) {
        fixed.deleteDir()
        fixForAapt1(new File(dir, 'res'), fixed)
        new File(dir, '.fixed').text = ''
    }
    def rtxt = new File(dir, 'R.txt')
    if (rtxt.exists() && rtxt.length() > 0) {
        def pkg = (new File(dir, 'AndroidManifest.xml').text =~ /package\s*=\s*"([^"]+)"/)[0][1]
        libs << [res: fixed, pkg: pkg, ga: "${g}:${a}" as String]
    }
    [new File(dir, 'classes.jar')] + (new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.sort() ?: [])
}

// ---- 2a. AARs that Maven resolved itself: swap for classes.jar ----
// project.artifacts is rebuilt from the "resolved artifacts" before every later mojo, so the
// final set is handed back with setResolvedArtifacts() at the end
def arts = new LinkedHashSet(project.artifacts)
def byKey = arts.collectEntries { ["${it.groupId}:${it.artifactId}" as String, it] }
arts.findAll { it.type == 'aar' }.each { a ->
    def jars = unpackAar(a.groupId, a.artifactId, a.version, a.file)
    a.file = jars[0]
    a.artifactHandler = jarHandler
}

// ---- 2b. the Android graph ----
int nAar = 0, nJar = 0
best.each { String ga, String v ->
    def (g, a) = ga.split(':')
    def scope = ga in compileKeys ? 'compile' : 'test'
    def prev = byKey[ga]
    if (prev != null) {
        if (ver(prev.version) >= ver(v)) return      // Maven's is as new
        arts.remove(prev)
        libs.removeAll { it.ga == ga }                // and its res (from 2a) gives way to the newer one's
        if (prev.scope == 'compile') scope = 'compile'
    }
    def pom = resolve(g, a, 'pom', v)
    def packaging = pom ? ((pom.text =~ /<packaging>\s*([^<\s]+)\s*</).with { it.find() ? it.group(1) : 'jar' }) : 'jar'
    def files = []
    def aar = packaging == 'aar' ? resolve(g, a, 'aar', v) : null
    if (aar) { files = unpackAar(g, a, v, aar); nAar++ }
    else if (packaging != 'pom') {
        def jar = resolve(g, a, 'jar', v)
        if (jar) { files = [jar]; nJar++ } else if (packaging != 'jar') log.warn("aar.groovy: no .aar/.jar for ${ga}:${v} (packaging ${packaging})")
    }
    files.eachWithIndex { File f, int i ->
        def art = new org.apache.maven.artifact.DefaultArtifact(g, a, v, scope, 'jar', i == 0 ? null : "libs${i}", jarHandler)
        art.file = f
        art.resolved = true
        arts.add(art)
    }
}
project.setResolvedArtifacts(arts)
log.info("aar.groovy: ${best.size()} Android modules (${nAar} AARs, ${nJar} jars), ${libs.size()} with resources, in ${System.currentTimeMillis() - t0} ms")

// ---- 3. aapt ----
def base = project.basedir
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def appRes = new File(base, 'src/main/res')
def assets = new File(base, 'src/main/assets')
def outDir = new File(target, 'aapt')
def genDir = new File(target, 'generated-sources/r')
def apk = new File(outDir, 'resources.ap_')
def newest = [manifest, appRes, assets, new File(base, 'pom.xml')].findAll { it.exists() }
    .collectMany { f -> f.directory ? ([f] + f.listFiles().toList() + f.listFiles().findAll { it.directory }.collectMany { it.listFiles().toList() }) : [f] }
    *.lastModified().max()
// aapt links against Debian's API 29 framework-res.apk, but libraries use newer framework
// attributes (android:lStar, ...). Build a tiny extra package "android" holding every attribute
// of the compile SDK (android-all's android.R$attr) that API 29 lacks, at its real id, and pass
// it as a second -I: R.styleable arrays then carry the right ids.
def aapt = project.properties['aapt.exe'] as String
def fw = project.properties['aapt.framework'] as String
def run = { List cmd ->
    def pr = new ProcessBuilder(cmd.collect { it.toString() }).redirectErrorStream(true).start()
    def o = pr.inputStream.text
    [pr.waitFor(), o]
}
def extraApk = new File(outDir, 'android-extra.apk')
if (!extraApk.exists()) {
    outDir.mkdirs()
    def have = ((run([aapt, 'dump', 'resources', fw])[1]) =~ /spec resource 0x[0-9a-f]+ android:attr\/(\w+)/).collect { it[1] } as Set
    def androidAll = arts.find { it.groupId == 'org.robolectric' && it.artifactId == 'android-all' }.file
    def cl = new URLClassLoader([androidAll.toURI().toURL()] as URL[], (ClassLoader) null)
    def attrs = cl.loadClass('android.R$attr').fields.findAll { !(it.name in have) }.collectEntries { [it.name, it.getInt(null)] }.findAll { n, id -> (id >>> 16) == 0x0101 }
    def d = new File(outDir, 'android-extra'); d.deleteDir(); new File(d, 'res/values').mkdirs()
    new File(d, 'AndroidManifest.xml').text = '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>'
    new File(d, 'res/values/attrs.xml').text = '<resources>\n' + attrs.collect { n, id ->
        "  <attr name=\"${n}\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>\n<public type=\"attr\" name=\"${n}\" id=\"0x${Integer.toHexString(id)}\"/>" }.join('\n') + '\n</resources>\n'
    def (rc, o) = run([aapt, 'package', '-f', '-x', '-M', new File(d, 'AndroidManifest.xml'), '-S', new File(d, 'res'), '-F', extraApk])
    if (rc != 0) throw new RuntimeException("aapt (android-extra) failed:\n" + o)
    log.info("aar.groovy: android-extra.apk with ${attrs.size()} framework attributes newer than API 29")
}
if (!apk.exists() || apk.lastModified() < newest) {
    genDir.deleteDir(); genDir.mkdirs(); outDir.mkdirs()
    def cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay',
               '-M', manifest.path, '-I', fw, '-I', extraApk.path,
               '-J', genDir.path, '-F', apk.path,
               '--min-sdk-version', '23', '--target-sdk-version', '35']
    if (assets.directory) cmd += ['-A', assets.path]
    cmd += ['-S', appRes.path]
    libs.each { if (it.res.directory) cmd += ['-S', it.res.path] }
    def pkgs = (libs*.pkg + (project.properties['android.extraRPackages'] ?: '').split(':').findAll { it }).unique() - project.properties['android.package']
    if (pkgs) cmd += ['--extra-packages', pkgs.join(':')]
    log.info("aar.groovy: aapt with ${libs.size()} library res dirs, ${pkgs.size()} extra R packages")
    def (rc, out) = run(cmd)
    if (rc != 0) {
        apk.delete()
        new File(outDir, 'aapt-errors.txt').text = out
        throw new RuntimeException("aapt failed (full output in target/aapt/aapt-errors.txt):\n" + out.readLines().take(40).join('\n'))
    }
} else {
    log.info("aar.groovy: resources up to date")
}
project.addCompileSourceRoot(genDir.path)

// ---- 4. the sources that join the build ----
// Every file under src/main/java, less the first-commit files still left out: build/left-out/*.txt
// name them, a path (relative to src/main/java) a line, '#' starts the reason. The rest is linked
// into target/included-src, which replaces src/main/java as the compile source root.
def javaRoot = new File(base, 'src/main/java')
def leftOut = [] as Set
def leftOutDir = new File(project.properties['build.leftOut'] as String)
leftOutDir.listFiles()?.findAll { it.name.endsWith('.txt') }?.each { f ->
    f.eachLine { l -> def p = l.replaceFirst(/#.*/, '').trim(); if (p) leftOut << p }
}
def farm = new File(target, 'included-src')
farm.deleteDir(); farm.mkdirs()
int nIn = 0
javaRoot.eachFileRecurse { f ->
    if (!f.file) return
    def rel = javaRoot.toPath().relativize(f.toPath()).toString()
    if (rel in leftOut) return
    def link = new File(farm, rel)
    link.parentFile.mkdirs()
    java.nio.file.Files.createSymbolicLink(link.toPath(), f.toPath())
    nIn++
}
// stand-ins for outside code that no registry serves (stubs/java) join as a second tree
def stubRoot = new File(base, 'stubs/java')
if (stubRoot.directory) stubRoot.eachFileRecurse { f ->
    if (!f.file) return
    def link = new File(farm, stubRoot.toPath().relativize(f.toPath()).toString())
    link.parentFile.mkdirs()
    java.nio.file.Files.createSymbolicLink(link.toPath(), f.toPath())
}
project.compileSourceRoots.remove(javaRoot.path)
project.addCompileSourceRoot(farm.path)
log.info("aar.groovy: ${nIn} source files in the build, ${leftOut.size()} left out (build/left-out)")
