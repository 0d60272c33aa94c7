package com.brirotor.iptv.distribuicao

/**
 * Tabelas de marca: reconhecimento de streaming, paleta e cores por marca, e o caminho do logo de cada canal.
 *
 * As tabelas de padrões são LISTAS (padrão → valor) em ordem: o primeiro padrão que casa o nome do canal vence,
 * por isso as variantes específicas vêm antes das famílias genéricas.
 *
 * Os caminhos dos logos de canal são relativos ao repositório público tv-logo/tv-logos, sob [BASE_LOGOS].
 */
object TabelasMarca {

    /** Base pública do repositório tv-logo/tv-logos. */
    const val BASE_LOGOS =
        "https://raw.githubusercontent.com/tv-logo/tv-logos/main/countries/"

    /** Streamings: nome → padrão de reconhecimento. */
    val streamings: List<Pair<String, String>> = listOf(
        "Netflix" to "netflix",
        "Prime Video" to "prime ?video|amazon",
        "HBO Max" to "hbo ?max|\\bhbo\\b|\\bmax\\b",
        "Globoplay" to "globo ?play|telecine",
        "Disney+" to "disney|star ?\\+|star ?plus",
        "Apple TV" to "apple ?tv",
        "Crunchyroll" to "crunchy ?roll|\\bcrunchy\\b",
        "Paramount+" to "paramount",
    )

    /** Ordem de reconhecimento dos streamings. */
    val ordemReconhecimento: List<String> = listOf(
        "Netflix", "Prime Video", "Apple TV", "Crunchyroll",
        "Disney+", "Globoplay", "HBO Max", "Paramount+",
    )

    /** Streaming → índice na paleta. */
    val paletaStreaming: Map<String, Int> = mapOf(
        "Netflix" to 0, "Prime Video" to 1, "Apple TV" to 2, "Crunchyroll" to 3,
        "Disney+" to 4, "Globoplay" to 5, "HBO Max" to 6, "Paramount+" to 7,
    )

    /** Streamings reconhecidos pelo tema no nome do canal (ex.: "anime" → Crunchyroll), casando a palavra inteira. */
    val streamingsPorTema: List<Pair<String, String>> = listOf(
        "Crunchyroll" to "\\banimes?\\b",
    )

    /** Cor ARGB de destaque por marca. */
    val coresStreaming: Map<String, Int> = mapOf(
        "Netflix" to 0xFFB1060F.toInt(),
        "Prime Video" to 0xFF0A2E5C.toInt(),
        "Disney+" to 0xFF1565D8.toInt(),
        "HBO Max" to 0xFF7717DB.toInt(),
        "Globoplay" to 0xFFF04810.toInt(),
        "Apple TV" to 0xFF242426.toInt(),
        "Paramount+" to 0xFF0064FF.toInt(),
        "Crunchyroll" to 0xFFF47521.toInt(),
    )

    /** Cor ARGB escura de degradê por marca. */
    val degradesStreaming: Map<String, Int> = mapOf(
        "Netflix" to 0xFF000000.toInt(),
        "Disney+" to 0xFF0B1F4D.toInt(),
        "HBO Max" to 0xFF3C0A97.toInt(),
        "Globoplay" to 0xFF1B1819.toInt(),
        "Apple TV" to 0xFF000000.toInt(),
        "Crunchyroll" to 0xFFB8470A.toInt(),
    )

    /**
     * Logos de CANAIS (padrão do nome → caminho em tv-logos). Cada variante específica vem antes da família
     * genérica, para não herdar o logo errado (ex.: "globo ?news" antes de "\\bglobo", "sportv ?2" antes de "sportv").
     */
    val logosCanais: List<Pair<String, String>> = listOf(
        "globo ?news" to "brazil/globo-news-br",
        "globoplay novelas" to "brazil/globoplay-novelas-br",
        "gloobinho" to "brazil/gloobinho-br",
        "\\bgloob\\b" to "brazil/gloob-br",
        "\\bglobo" to "brazil/globo-br",
        "sbt ?news" to "brazil/sbt-news-br",
        "\\bsbt" to "brazil/sbt-br",
        "record ?news" to "brazil/record-news-br",
        "\\bric\\b" to "brazil/ric-record-br",
        "\\brecord" to "brazil/record-br",
        "band ?news" to "brazil/band-news-br",
        "band ?sports?" to "brazil/band-sports-br",
        "band internacional" to "brazil/band-internacional-br",
        "\\bband\\b" to "brazil/band-br",
        "rede ?tv" to "brazil/rede-tv-br",
        "\\bcultura\\b" to "brazil/tv-cultura-br",
        "ra ?tim ?bum" to "brazil/tv-ra-tim-bum-br",
        "tv brasil" to "brazil/tv-brasil-br",
        "tv gazeta|\\bgazeta\\b" to "brazil/tv-gazeta-br",
        "rede vida" to "brazil/rede-vida-br",
        "cancao nova" to "brazil/cancao-nova-tv-br",
        "aparecida" to "brazil/tv-aparecida-br",
        "rede 21" to "brazil/rede-21-br",
        "tv camara|\\bcamara\\b" to "brazil/tv-camara-br",
        "tv senado|\\bsenado\\b" to "brazil/tv-senado-br",
        "\\bfutura\\b" to "brazil/futura-br",
        "canal rural" to "brazil/canal-rural-br",
        "terra ?viva" to "brazil/terraviva-br",
        "cnn.*money" to "brazil/cnn-brasil-money-br",
        "\\bcnn" to "brazil/cnn-brasil-br",
        "jovem pan" to "brazil/jovem-pan-news-br",
        "times brasil|cnbc" to "brazil/times-brasil-cnbc-br",
        "sportv ?3" to "brazil/sportv3-br",
        "sportv ?2" to "brazil/sportv2-br",
        "sportv" to "brazil/sportv-br",
        "premiere" to "brazil/premiere-br",
        "espn ?extra" to "brazil/espn-extra-br",
        "espn ?5" to "brazil/espn-5-br",
        "espn ?4" to "brazil/espn-4-br",
        "espn ?3" to "world-latin-america/espn-3-lam",
        "espn ?2" to "world-latin-america/espn-2-lam",
        "\\bespn" to "world-latin-america/espn-lam",
        "fox sports ?2" to "brazil/fox-sports-2-br",
        "fox sports" to "world-latin-america/fox-sports-lam",
        "tnt sports" to "world-latin-america/tnt-sports-lam",
        "\\bdazn" to "international/dazn-int",
        "x ?sports" to "brazil/x-sports-br",
        "\\bge ?tv\\b" to "brazil/ge-tv-br",
        // Cinema / por assinatura (Brasil): variantes específicas antes de seus genéricos.
        "tele ?cine ?action" to "brazil/tele-cine-action-br",
        "tele ?cine ?cult" to "brazil/tele-cine-cult-br",
        "tele ?cine ?fun" to "brazil/tele-cine-fun-br",
        "tele ?cine ?pipoca" to "brazil/tele-cine-pipoca-br",
        "tele ?cine ?touch" to "brazil/tele-cine-touch-br",
        "tele ?cine" to "brazil/tele-cine-premium-br",
        "hbo ?2" to "brazil/hbo-2-br",
        "hbo ?family" to "brazil/hbo-family-br",
        "hbo ?mundi" to "brazil/hbo-mundi-br",
        "hbo ?plus" to "brazil/hbo-plus-br",
        "hbo ?pop" to "brazil/hbo-pop-br",
        "hbo ?signature" to "brazil/hbo-signature-br",
        "hbo ?xtreme" to "brazil/hbo-xtreme-br",
        "\\bhbo" to "brazil/hbo-br",
        "tnt ?series" to "brazil/tnt-series-br",
        "\\btnt\\b" to "brazil/tnt-br",
        "megapix" to "brazil/megapix-br",
        "cinemax" to "brazil/cinemax-br",
        "cine ?canal" to "brazil/cine-canal-br",
        "\\btcm\\b" to "brazil/tcm-br",
        "\\bspace\\b" to "brazil/space-br",
        "studio universal" to "brazil/studio-universal-br",
        "universal" to "brazil/universal-tv-br",
        "warner" to "brazil/warner-channel-br",
        "sony ?movies" to "brazil/sony-movies-br",
        "\\bsony" to "brazil/sony-channel-br",
        "\\baxn\\b" to "brazil/axn-br",
        "\\ba ?& ?e\\b|\\ba ?and ?e\\b" to "brazil/a-and-e-br",
        "\\bfx\\b" to "world-latin-america/fx-lam",
        "paramount" to "brazil/paramount-network-br",
        "star channel" to "brazil/star-channel-br",
        "usa network" to "brazil/usa-br",
        "canal brasil" to "brazil/canal-brasil-br",
        "\\barte ?1\\b" to "brazil/arte1-br",
        "multishow" to "brazil/multishow-br",
        "\\bgnt\\b" to "brazil/gnt-br",
        "\\bbis\\b" to "brazil/bis-br",
        "canal off" to "brazil/canal-off-br",
        "modo viagem" to "brazil/modo-viagem-br",
        "\\bwoohoo" to "brazil/woohoo-br",
        "sabor ?(&|e|and)? ?arte" to "brazil/sabor-and-arte-br",
        "comedy central" to "united-states/comedy-central-us",
        "\\bmtv\\b" to "united-states/mtv-us",
        "\\btlc\\b" to "international/tlc-int",
        "lifetime" to "united-states/lifetime-us",
        "food network" to "united-states/food-network-us",
        "\\bhgtv\\b" to "united-states/hgtv-us",
        "investigation discovery|\\bid investigation" to "international/investigation-discovery-int",
        // Famílias Discovery/History: variantes antes do genérico.
        "discovery ?kids" to "brazil/discovery-kids-br",
        "discovery ?turbo" to "brazil/discovery-turbo-br",
        "discovery ?(home|h ?& ?h)" to "world-latin-america/discovery-home-and-health-lam",
        "discovery ?science" to "united-states/discovery-science-us",
        "discovery ?theater" to "world-latin-america/discovery-theater-hd-lam",
        "discovery" to "united-states/discovery-channel-us",
        "animal planet" to "world-latin-america/animal-planet-lam",
        "history ?2|\\bh2\\b" to "world-latin-america/history-channel-2-lam",
        "history" to "world-latin-america/history-channel-lam",
        // A variante WILD antes da família Nat Geo genérica (first match).
        "nat ?geo ?wild|national geographic wild" to "world-latin-america/national-geographic-wild-lam",
        "nat ?geo|national geographic" to "world-latin-america/national-geographic-lam",
        // Desenhos. Cartoonito ANTES de Cartoon (first match).
        "cartoonito" to "brazil/cartoonito-br",
        "cartoon" to "brazil/cartoon-network-br",
        "nick(elodeon)?\\b" to "world-latin-america/nickelodeon-lam",
        "disney ?(jr|junior)" to "world-latin-america/disney-jr-lam",
        "disney ?xd" to "world-latin-america/disney-xd-lam",
        "disney" to "world-latin-america/disney-channel-lam",
        "dreamworks" to "brazil/dreamworks-channel-br",
        "tooncast" to "brazil/tooncast-br",
        "zoomoo" to "brazil/zoomoo-br",
        "box ?kids" to "brazil/box-kids-tv-br",
    )
}
