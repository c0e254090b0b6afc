/*
 * Singleton that picks a file-type rule set: useMagicExt true yields BasicRuleSet, false yields
 * FullRuleSet, both built with loadExtension false. The two sets list the same eight detectors in
 * the same order, and FullRuleSet adds FallbackTypeDetector as its last rule.
 */
package app.core;

public class RuleSetFactory {
    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static RuleSetFactory INSTANCE = new RuleSetFactory();

    private RuleSetFactory() {
    }

    public static RuleSetFactory getInstance() {
        return RuleSetFactory.INSTANCE;
    }

    public FileTypeRuleSet createRuleSet(boolean useMagicExt) {
        FileTypeRuleSet ruleSet;
        if (useMagicExt) {
            ruleSet = new BasicRuleSet(false);
        } else {
            ruleSet = new FullRuleSet(false);
        }
        return ruleSet;
    }

    /**
     * Eight detectors, with no fallback rule.
     */
    public static class BasicRuleSet extends FileTypeRuleSet {
        public BasicRuleSet(boolean loadExtension) {
            super(loadExtension);
        }

        @Override
        protected FileTypeRule[] createRules() {
            return new FileTypeRule[]{
                    new ImageTypeDetector(),
                    new VideoTypeDetector(),
                    new AudioTypeDetector(),
                    new TextTypeDetector(),
                    new ApkTypeDetector(),
                    new ArchiveTypeDetector(),
                    new DocumentTypeDetector(),
                    new BookTypeDetector()
            };
        }
    }

    /**
     * Same detectors as BasicRuleSet, plus FallbackTypeDetector in last place.
     */
    public static class FullRuleSet extends FileTypeRuleSet {
        public FullRuleSet(boolean loadExtension) {
            super(loadExtension);
        }

        @Override
        protected FileTypeRule[] createRules() {
            return new FileTypeRule[]{
                    new ImageTypeDetector(),
                    new VideoTypeDetector(),
                    new AudioTypeDetector(),
                    new TextTypeDetector(),
                    new ApkTypeDetector(),
                    new ArchiveTypeDetector(),
                    new DocumentTypeDetector(),
                    new BookTypeDetector(),
                    new FallbackTypeDetector()
            };
        }
    }
}
